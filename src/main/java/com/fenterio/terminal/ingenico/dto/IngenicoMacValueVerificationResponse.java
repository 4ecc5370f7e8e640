/*
 * Carries whether a MAC verification matched, fixed at construction and read through matches.
 */
package com.fenterio.terminal.ingenico.dto;

public class IngenicoMacValueVerificationResponse {

	private boolean matches = false;
	
	public IngenicoMacValueVerificationResponse(boolean matches) {
		this.matches = matches;
	}
	
	public boolean matches() {
		return matches;
	}
}
