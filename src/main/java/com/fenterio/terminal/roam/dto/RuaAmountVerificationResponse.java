/*
 * Carries whether an amount was accepted; the constructor always overwrites the false initializer.
 */
package com.fenterio.terminal.roam.dto;

/**
 * RUA implementation of amount verification.
 */
public class RuaAmountVerificationResponse {

	private boolean amountAccepted = false;
	
	public RuaAmountVerificationResponse(boolean amountAccepted) {
		this.amountAccepted = amountAccepted;
	}
	
	public boolean didAcceptAmount() {
		return this.amountAccepted;
	}
}
