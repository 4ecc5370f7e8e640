/*
 * A refund that stands alone: it is built from its amount alone, typed STANDALONE_REFUND, carries
 * an optional note, and never asks for a discount, gratuity or tax.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;

class StandaloneRefundTransaction extends MonetaryTransaction implements ECLStandaloneRefundTransactionInterface {

    /**
     * Null until setNote is called, because the constructor sets no note.
     */
    private String note;

    StandaloneRefundTransaction(ECLMoney amount) {
        super(ECLTransactionType.STANDALONE_REFUND, amount);
    }

    @Override
    public String getNote() {
        return note;
    }

    @Override
    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public boolean isDiscountRequired() {
        return false;
    }

    @Override
    public boolean isGratuityRequired() {
        return false;
    }

    @Override
    public boolean isTaxRequired() {
        return false;
    }
}
