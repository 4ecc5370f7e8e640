/*
 * Transaction request that adds an ssl_txn_id to what TransactionRequest2 holds; the constructor
 * hands every other argument to the superclass and stores the id.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;

class SslTxnTransaction extends TransactionRequest2 {

    /**
     * Stored as given, null included.
     */
    public String ssl_txn_id;

    public SslTxnTransaction(ECLTerminalConfiguration terminalConfiguration, ClientCredentials credentials, ConvergeTransactionType2 type, String ssl_txn_id, ECLCurrencyCode currencyCode, ECLLanguageInformation languageInformation) {
        super(terminalConfiguration, credentials, type, currencyCode, languageInformation);
        this.ssl_txn_id = ssl_txn_id;
    }
}
