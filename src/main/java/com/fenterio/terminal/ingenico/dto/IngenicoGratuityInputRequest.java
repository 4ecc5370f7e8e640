/*
 * Holds the transaction amount for a gratuity input request, set once at construction; the amount
 * may be null.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLMoney;

public class IngenicoGratuityInputRequest {
	
	private ECLMoney transactionAmount = null;
	
	public IngenicoGratuityInputRequest(ECLMoney transactionAmount) {
		this.transactionAmount = transactionAmount;
	}
	
	public ECLMoney getTransactionAmount() {
		return transactionAmount;
	}

}
