/*
 * Wraps the transaction details given at construction and returns that same reference from
 * getDetails; the field is never reassigned afterwards.
 */
package com.fenterio.commerce;

class CardReaderTransaction implements ECLCardReaderTransactionInterface {
    private ECLCardReaderTransactionDetails details;

    public CardReaderTransaction(ECLCardReaderTransactionDetails details) {
        this.details = details;
    }

    @Override
    public ECLCardReaderTransactionDetails getDetails() {
        return details;
    }
}
