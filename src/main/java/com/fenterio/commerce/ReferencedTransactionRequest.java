/*
 * Builds a card-present request that refers to an earlier host transaction by its id.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;

class ReferencedTransactionRequest extends CardPresentTransaction {

    public String ssl_txn_id;

    protected ReferencedTransactionRequest(ECLTerminalConfiguration config, ClientCredentials credentials, ConvergeTransactionType2 type, ECLMoney amount, String hostId, ECLLanguageInformation languageInfo) {
        // No tender is given, so no card data is applied; only the amount and the host id are set.
        super(config, credentials, type, amount, languageInfo);
        this.ssl_txn_id = hostId;
    }

    protected ReferencedTransactionRequest(ECLTerminalConfiguration config, ClientCredentials credentials, ConvergeTransactionType2 type, ECLMoney amount, CardTender2 tender, String hostId, ECLLanguageInformation languageInfo) {
    	// Applies the tender's card data, with no tip, tax or cashback, and with partial approval
    	// turned off.
    	super(config, credentials, type, amount, null, null, null, false, tender, languageInfo);
        this.ssl_txn_id = hostId;
    }

}
