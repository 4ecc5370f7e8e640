/*
 * Wraps the base transaction amount for a request to enter a custom gratuity value; it is set once
 * in the constructor, and null is accepted.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLMoney;

public class IngenicoGratuityCustomValueEntryRequest {
	
	private ECLMoney baseTransactionAmount = null;
	
	public IngenicoGratuityCustomValueEntryRequest(ECLMoney baseTransactionAmount) {
		this.baseTransactionAmount = baseTransactionAmount;
	}
	
	public ECLMoney getBaseTransactionAmount() {
		return baseTransactionAmount;
	}

}
