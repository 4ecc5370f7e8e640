/*
 * Carries whether the gratuity amount was accepted, set at construction and read through
 * didAcceptAmount.
 */
package com.fenterio.terminal.ingenico.dto;

public class IngenicoGratuityValueVerificationResponse {

	private boolean acceptedAmount = false;
	
	public IngenicoGratuityValueVerificationResponse(boolean acceptedAmount) {
		this.acceptedAmount = acceptedAmount;
	}
	
	public boolean didAcceptAmount() {
		return acceptedAmount;
	}
}
