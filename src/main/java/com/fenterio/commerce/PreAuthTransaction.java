/*
 * Pre-authorization transaction holding an amount that can be changed after creation and an
 * identifier that is set later. It needs no discount, gratuity or tax.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;

class PreAuthTransaction extends AbstractTransaction implements ECLPreAuthTransactionInterface {
    private ECLMoney amount;
    /**
     * Null until setTransactionIdentifier is called.
     */
    private String transactionIdentifier;

    /**
     * Unlike LinkedRefundTransaction, the caller supplies the transaction type.
     */
    PreAuthTransaction(ECLMoney amount, ECLTransactionType transactionType) {
        super(transactionType);
        this.amount = amount;
    }

    @Override
    public void setAmount(ECLMoney amount) {
        this.amount = amount;
    }

    @Override
    public ECLMoney getAmount() {
        return amount;
    }

    @Override
    public String getTransactionIdentifier() {
        return transactionIdentifier;
    }

    @Override
    public void setTransactionIdentifier(String transactionIdentifier) {
        this.transactionIdentifier = transactionIdentifier;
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
