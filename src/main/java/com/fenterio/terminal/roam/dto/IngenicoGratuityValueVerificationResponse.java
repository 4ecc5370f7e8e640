/*
 * Records whether an entered gratuity amount was accepted; the constructor fixes the value and
 * there is no setter.
 */
package com.fenterio.terminal.roam.dto;

/**
 * Ingenico Implementation of gratuity response value.
 */
public class IngenicoGratuityValueVerificationResponse {

	private boolean amountAccepted = false;
	
	public IngenicoGratuityValueVerificationResponse(boolean amountAccepted) {
		this.amountAccepted = amountAccepted;
	}
	
	public boolean didAcceptAmount() {
		return this.amountAccepted;
	}
}
