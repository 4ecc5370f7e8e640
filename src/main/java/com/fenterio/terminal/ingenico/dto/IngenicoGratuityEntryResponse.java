/*
 * Reports the outcome of gratuity entry as both the quick-value choice made and the resulting
 * gratuity amount, both fixed at construction.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.gratuity.IngenicoGratuityQuickValueSelection;

public class IngenicoGratuityEntryResponse {

	private IngenicoGratuityQuickValueSelection gratuityQuickSelection = null;
	private ECLMoney gratuityAmount = null;
	
	/**
	 * Neither argument is checked, so either may be null, and the two values are stored
	 * independently without being reconciled.
	 */
	public IngenicoGratuityEntryResponse(IngenicoGratuityQuickValueSelection quickSelection, ECLMoney gratuityAmount) {
		this.gratuityQuickSelection = quickSelection;
		this.gratuityAmount = gratuityAmount;
	}
	
	public ECLMoney getGratuityAmount() {
		return gratuityAmount;
	}
	
	public IngenicoGratuityQuickValueSelection getGratuityQuickSelection() {
		return gratuityQuickSelection;
	}
	
}
