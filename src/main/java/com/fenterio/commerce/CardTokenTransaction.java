/*
 * Builds a card-not-present request from a stored card token. It passes the amounts and language
 * from the currency transaction to the parent, then overrides the card-presence, POS and
 * entry-mode fields.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLPosEntryCapability;
import com.fenterio.commerce.datatype.ECLPosEntryModeE4;

class CardTokenTransaction extends TransactionRequest2 {
    public String ssl_token;
    public String ssl_exp_date;

    public String ssl_card_present;

    protected CardTokenTransaction(ECLTerminalConfiguration terminalConfiguration, ClientCredentials credentials, ConvergeTransactionType2 transactionType, CurrencyTransaction currencyTransaction, CardTender2 cardTender) {
        super(terminalConfiguration, credentials, transactionType,
                currencyTransaction.getSubtotal(), currencyTransaction.getDiscount(), currencyTransaction.getTax(), currencyTransaction.getGratuity(),
                currencyTransaction.getIsTaxInclusive(),
                cardTender, currencyTransaction.getLanguageInformation());

        ssl_token = cardTender.getTokenizedCardNumber();
        String expiryDate = cardTender.getTokenExpirationDate();
        // A null or blank expiry leaves ssl_exp_date null, so this field is set only when a
        // non-empty value exists.
        if (expiryDate != null && !expiryDate.trim().isEmpty()) {
            ssl_exp_date = expiryDate;
        }

        // These three fixed values mark the charge as card not present and manually keyed,
        // whatever the tender held.
        ssl_card_present = "N";
        ssl_pos_mode = ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE.getCode();
        ssl_entry_mode = ECLPosEntryModeE4.MANUAL_ENTRY_CARD_NOT_PRESENT.getCode();
    }
}
