package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;

class VoidTransaction extends AbstractTransaction implements ECLVoidTransactionInterface {

    private ECLMoney amount;
    private String transactionId;

    /**
     * The amount to VOID
     */
    VoidTransaction(ECLMoney amount) {
        super(ECLTransactionType.VOID);
        this.amount = amount;
    }

    /**
     * Get the reference to the transaction to void
     * @return the transaction identifier
     */
    @Override
    public String getTransactionIdentifier() {
        return transactionId;
    }

    /**
     * Set the reference to the transaction to void
     * @param transactionIdentifier
     */
    @Override
    public void setTransactionIdentifier(String transactionIdentifier) {
        transactionId = transactionIdentifier;
    }

    public ECLMoney getAmount() {
        return amount;
    }

    public void setAmount(ECLMoney amount) {
        this.amount = amount;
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
