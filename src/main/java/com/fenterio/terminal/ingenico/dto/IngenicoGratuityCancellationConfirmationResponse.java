/*
 * Carries a single yes/no answer on whether the gratuity was cancelled, fixed at construction and
 * read through didCancelGratuity.
 */
package com.fenterio.terminal.ingenico.dto;

public class IngenicoGratuityCancellationConfirmationResponse {
	
	private boolean cancelGratuity = false;
	
	public IngenicoGratuityCancellationConfirmationResponse(boolean cancelGratuity) {
		this.cancelGratuity = cancelGratuity;
	}
	
	public boolean didCancelGratuity() {
		return cancelGratuity;
	}

}
