/*
 * Bundles the figures shown when confirming a gratuity: the base amount, gratuity amount, gratuity
 * percentage and final amount, all fixed at construction.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLMoney;

import java.math.BigDecimal;

public class IngenicoGratuityValueVerificationRequest {
	
	private ECLMoney baseAmount = null;
	private ECLMoney gratuityAmount = null;
	private BigDecimal gratuityPercentage = null;
	private ECLMoney finalAmount = null;
	
	/**
	 * The four values are stored as passed, and nothing checks that the final amount equals base
	 * plus gratuity or that the percentage agrees with them.
	 */
	public IngenicoGratuityValueVerificationRequest(ECLMoney baseAmount, ECLMoney gratuityAmount, BigDecimal gratuityPercentage, ECLMoney finalAmount) {
		this.baseAmount = baseAmount;
		this.gratuityAmount = gratuityAmount;
		this.gratuityPercentage = gratuityPercentage;
		this.finalAmount = finalAmount;
	}
	
	public ECLMoney getBaseAmount() {
		return baseAmount;
	}
	
	public ECLMoney getGratuityAmount() {
		return gratuityAmount;
	}
	
	public BigDecimal getGratuityPercentage() {
		return gratuityPercentage;
	}
	
	public ECLMoney getFinalAmount() {
		return finalAmount;
	}

}
