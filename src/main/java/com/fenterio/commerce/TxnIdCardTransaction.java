/*
 * Card transaction that refers to an earlier transaction by its id. It passes the amount to
 * CardDataTransaction with no tip, tax or shipping and with the digital receipt off, then stores
 * ssl_txn_id.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;

class TxnIdCardTransaction extends CardDataTransaction {

	public String ssl_txn_id;
	
    protected TxnIdCardTransaction(ECLTerminalConfiguration cfg, ClientCredentials credentials,
			ConvergeTransactionType2 type, ECLMoney amount, CardTender2 tender, String ssl_txn_id, ECLLanguageInformation ll) {
		super(cfg, credentials, type, amount, null /* tip */,
				null /* tax */, null /* shipping */,
				false /* isDigitalReceiptEnabled */, tender, ll);
		this.ssl_txn_id = ssl_txn_id;
	}
}
