/*
 * Builds a transaction request identified by a transaction id, either with only a currency code or
 * with an amount.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;

class TransactionIdRequest extends TransactionRequest2 {

    public String ssl_txn_id;

    public TransactionIdRequest(ECLTerminalConfiguration config, ClientCredentials credentials, ConvergeTransactionType2 type, String txnId, ECLCurrencyCode currencyCode, ECLLanguageInformation languageInfo) {
        // Carries no amount; the currency code is passed on directly.
        super(config, credentials, type, currencyCode,languageInfo);
        this.ssl_txn_id = txnId;
    }

    public TransactionIdRequest(ECLTerminalConfiguration config, ClientCredentials credentials, ConvergeTransactionType2 type, ECLMoney amount, String txnId, ECLLanguageInformation languageInfo) {
    	// Sends no tip, tax or cashback and disallows partial approval.
    	super(config, credentials, type, amount, null, null, null, false, languageInfo);
        this.ssl_txn_id = txnId;
    }
}
