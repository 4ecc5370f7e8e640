/*
 * Builds a forced credit sale: a card-present request fixed to the force sale type that also
 * carries the voice-referral approval code from the tender.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;

class CreditCardForceRequest extends CardPresentTransaction {

    protected String ssl_approval_code;

    protected CreditCardForceRequest(ECLTerminalConfiguration config, ClientCredentials credentials, ECLMoney amount, ECLMoney tipAmount, ECLMoney taxAmount, ECLMoney cashBackAmount, boolean partialAuthAllowed, CardTender2 cardTender, ECLLanguageInformation languageInfo) {
        super(config, credentials, ConvergeTransactionType2.SALE_CREDITCARD_FORCE, amount, tipAmount, taxAmount, cashBackAmount, partialAuthAllowed, cardTender, languageInfo);
        // The tender must be non-null, because the parent constructor has already read its card
        // data.
        this.ssl_approval_code = cardTender.getVoiceReferralApprovalText();
    }

}
