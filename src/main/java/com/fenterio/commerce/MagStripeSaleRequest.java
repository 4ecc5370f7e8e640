/*
 * Builds a magnetic-stripe sale on top of the card-present request. It adds whether the read was
 * an ICC fallback and whether the card is debit or credit.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;

class MagStripeSaleRequest extends CardPresentTransaction {

    protected String ssl_card_type;
    protected String ssl_icc_fallback;

    @SuppressWarnings("unused")
    private final String yesValue = "Y";
    @SuppressWarnings("unused")
    private final String noValue = "N";

    public MagStripeSaleRequest(ECLTerminalConfiguration config, ClientCredentials credentials, ConvergeTransactionType2 transactionType, ECLMoney amount, ECLMoney tipAmount, ECLMoney taxAmount, ECLMoney cashBackAmount, boolean partialAuthAllowed, CardTender2 cardTender, ECLLanguageInformation languageInfo) {
        super(config, credentials, transactionType, amount, tipAmount, taxAmount, cashBackAmount, partialAuthAllowed, cardTender, languageInfo);
        ECLMagStripeCardData magStripeCardData = cardTender.getMagStripeCardData();
        // The fallback flag is stored as "Y" or "N", and isIccFallback returns true only for "Y".
        setIccFallback(magStripeCardData.getFallback());
        // Any card type other than DEBIT, including null, is sent as credit.
        if (magStripeCardData.getCardType() == ECLCardType.DEBIT) {
            setTypeToDebitCard();
        } else {
            setTypeToCreditCard();
        }
    }

    public void setTypeToCreditCard() {
        ssl_card_type = "credit";
    }

    public void setTypeToDebitCard() {
        ssl_card_type = "debit";
    }

    void setIccFallback(boolean iccFallback) {
        this.ssl_icc_fallback = iccFallback ? "Y" : "N";
    }

    boolean isIccFallback() {
        return "Y".equals(this.ssl_icc_fallback);
    }

}
