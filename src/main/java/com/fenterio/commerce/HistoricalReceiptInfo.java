/*
 * Receipt data built from a stored transaction search result rather than a live transaction. Most
 * getters read straight through to ECLTransactionSearchResult, so the values reflect that object
 * at the time of the call. Fields the search result does not hold are fixed: balance due, ICC card
 * type, ICC mode, itemized list and refund identifier are null. Discount and net are zero with an
 * UNKNOWN currency, tax is never inclusive, and the receipt is never forced. Account information,
 * custom message and locale come from ReceiptBase.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import java.util.Date;

class HistoricalReceiptInfo extends ReceiptBase implements ReceiptInfoProvider {

    /**
     * Every delegating getter dereferences this, so it must be non-null for them to work.
     */
    private ECLTransactionSearchResult searchResult;

    HistoricalReceiptInfo(ECLTransactionSearchResult searchResult) {
        this.searchResult = searchResult;
    }

    @Override
    public ECLCommerceError validate() {
        return null;
    }

    public ECLTransactionSearchResult getSearchResult() {
        return searchResult;
    }

    @Override
    public ECLReceiptType getType() {
        return ECLReceiptType.HISTORICAL;
    }

    @Override
    public String getTransactionIdentifier() {
        return searchResult.getIdentifier();
    }

    @Override
    public ECLTransactionAuthorizationResult getTransactionAuthorizationResult() {
        return searchResult.getAuthorizationResult();
    }

    @Override
    public Date getTransactionDate() {
        return searchResult.getUtcDateTime();
    }

    @Override
    public ECLTransactionType getTransactionType() {
        return searchResult.getType();
    }

    @Override
    public ECLMoney getAmountAuthorized() { return searchResult.getAmountAuthorized(); }

    @Override
    public ECLMoney getAmountTendered() { return searchResult.getAmount(); }

    @Override
    public ECLMoney getBalanceDue() { return null; }

    @Override
    public String getMaskedPAN() {
        // Prefers the stored masked card number. Otherwise it pads the last four digits with
        // twelve asterisks, for example "1234" becomes "************1234", 16 characters. It
        // returns null when neither value is present.
        return searchResult.getMaskedCardNumber() != null ?
                searchResult.getMaskedCardNumber() :
                searchResult.getCardLastFour() != null ? String.format("************%s", searchResult.getCardLastFour()) : null;
    }

    @Override
    public ECLCardTenderScheme getCardScheme() {
        return searchResult.getCardScheme();
    }

    @Override
    public String getAuthCode() {
        return searchResult.getAuthCode();
    }

    /**
     * Subtotal and total both report the authorized amount, so they are always equal on a
     * historical receipt.
     */
    @Override
    public ECLMoney getSubtotal() { return searchResult.getAmountAuthorized(); }

    @Override
    public ECLMoney getTotal() { return searchResult.getAmountAuthorized(); }

    /**
     * A new zero amount with UNKNOWN currency is created on each call; the same applies to getNet.
     */
    @Override
    public ECLMoney getDiscount() { return new ECLMoney(ECLCurrencyCode.UNKNOWN, 0L); }

    @Override
    public ECLMoney getGratuity() { return searchResult.getGratuity(); }

    @Override
    public ECLMoney getTax() { return searchResult.getSalesTax(); }

    @Override
    public boolean isTaxInclusive() {
        return false;
    }

    @Override
    public ECLMoney getNet() { return new ECLMoney(ECLCurrencyCode.UNKNOWN, 0L); }

    @Override
    public boolean isCardTransaction() {
        // A card transaction is recognised only by non-empty last-four digits; a masked number
        // alone does not count.
        return (searchResult.getCardLastFour() != null && searchResult.getCardLastFour().length() > 0);
    }

    @Override
    public ECLTenderType getTenderType() {
        return searchResult.getTenderType();
    }

    @Override
    public ECLCardType getCardType() {
        return searchResult.getCardType();
    }

    @Override
    public ECLCardEntryType getCardEntryType() {
        return searchResult.getCardEntryType();
    }

    @Override
    public String getIccAppName() { return searchResult.getIccAppName(); }

    @Override
    public String getIccApplicationId() { return searchResult.getIccApplicationId(); }

    @Override
    public String getIccTerminalVerificationResult() { return searchResult.getIccTerminalVerificationResult(); }

    @Override
    public String getIccTransactionStatusInfo() { return searchResult.getIccTransactionStatusInfo(); }

    @Override
    public String getIccCardType() { return null; }

    @Override
    public ECLTransactionMode getIccMode() { return null; }

    @Override
    public ECLCardholderVerificationMethod getIccCardholderVerificationMethodResult() { return searchResult.getIccCardholderVerificationMethodResult(); }

    @Override
    public ECLSignatureData getDigitalSignature() {
        // Wraps the raw signature in a new ECLSignatureData on each call, or returns null when
        // none was stored.
        return searchResult.signature != null ? new ECLSignatureData(searchResult.signature) : null;
    }

    @Override
    public ECLAccountInformation getAccountInformation() {
        // Set through ReceiptBase.setAccountInformation; null until that is called.
        return accountInformation;
    }

    @Override
    public ECLItemizableInterface getItemizedList() {
        return null;
    }

    @Override
    public boolean isForced() {
        return false;
    }

    @Override
    public String getRefundTransactionIdentifier() {
        return null;
    }
}
