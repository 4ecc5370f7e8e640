/*
 * Refund transaction with its type fixed to LINKED_REFUND. It stores a linked reference, the
 * original transaction identifier and the original masked PAN, each null until its setter is
 * called. It reports that it needs no discount, gratuity or tax.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;

class LinkedRefundTransaction extends MonetaryTransaction implements ECLLinkedRefundTransactionInterface {

    private String linkedReference;
    private String originalTransactionIdentifier;
    private String originalTransactionMaskPan;

    /**
     * The type is always LINKED_REFUND; only the amount is chosen by the caller.
     */
    LinkedRefundTransaction(ECLMoney amount) {
        super(ECLTransactionType.LINKED_REFUND, amount);
    }

    public String getLinkedReference() {
        return linkedReference;
    }

    @Override
    public String getOriginalTransactionMaskPan() {
        return this.originalTransactionMaskPan;
    }

    @Override
    public void setOriginalTransactionMaskPan(String maskPan) {
        this.originalTransactionMaskPan = maskPan;
    }

    @Override
    public String getOriginalTransactionIdentifier(){
        return originalTransactionIdentifier;
    }

    public void setLinkedReference(String val) {
        this.linkedReference = val;
    }

    @Override
    public void setOriginalTransactionIdentifier(String originalTransactionIdentifier){
        this.originalTransactionIdentifier = originalTransactionIdentifier;
    }

    /**
     * None of discount, gratuity or tax is required for this refund.
     */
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
