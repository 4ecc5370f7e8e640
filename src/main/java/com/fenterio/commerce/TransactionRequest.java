/*
 * Plain request for a cash tender. It adds no fields and passes the amounts, tip, tax, shipping,
 * receipt flag, tender and language straight to TransactionRequest2's constructor.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;

class TransactionRequest extends TransactionRequest2 {

	public TransactionRequest(ECLTerminalConfiguration cfg, ClientCredentials credentials,  
	                          ConvergeTransactionType2 transactionType,
							  ECLMoney amount, ECLMoney tip, ECLMoney tax, ECLMoney shipping, 
							  boolean isDigitalReceiptEnabled, CashTender tender, ECLLanguageInformation ll) {
		super(cfg, credentials, transactionType, amount, tip, tax, shipping, isDigitalReceiptEnabled, tender, ll);
	}	
}
