/*
 * Declares the money side of a transaction on top of ECLTransactionInterface: subtotal, tax,
 * gratuity, discount and two totals as ECLMoney, a tax-inclusive flag, a merchant reference, a
 * note, and how gratuity is offered through quick values and an optional custom amount. The
 * interface fixes no formula linking the totals and no order for the setters, so implementations
 * decide both.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;

import java.util.List;

public interface ECLCurrencyTransactionInterface extends ECLTransactionInterface {

    ECLMoney getSubtotal();
    ECLMoney getGratuity();
    ECLMoney getTax();
    ECLMoney getTotal();
    ECLMoney getTotalWithoutGratuity();

    void setTax(ECLMoney tip);
    void setIsTaxInclusive(boolean isTaxInclusive);
    void setGratuity(ECLMoney tip);
    boolean getIsTaxInclusive();

    void setMerchantTransactionReference(String merchantReference);
    String getMerchantTransactionReference();

    // note that may be stored with the transaction
    void setNote(String note);
    String getNote();

    boolean isGratuityRequested();
    void setGratuityRequested(boolean isGratuityRequested);

    void setGratuityQuickValues(List<ECLGratuityQuickValue> gratuityQuickValues);
    List<ECLGratuityQuickValue> getGratuityQuickValues();
    boolean isGratuityCustomAmountEntryAllowed();
    void setGratuityCustomAmountEntryAllowed(boolean gratuityCustomAmountEntryAllowed);

    boolean isGratuityAmountSpecified();

    ECLMoney getDiscount();
    void setDiscount(ECLMoney discount);
}
