/*
 * Carries the custom gratuity amount returned from an entry step, set once at construction;
 * nothing checks it for null or range.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLMoney;

public class IngenicoGratuityCustomValueEntryResponse {

	private ECLMoney customGratuityValue = null;
	
	public IngenicoGratuityCustomValueEntryResponse(ECLMoney customGratuityValue) {
		this.customGratuityValue = customGratuityValue;
	}
	
	public ECLMoney getCustomGratuityValue() {
		return customGratuityValue;
	}

}
