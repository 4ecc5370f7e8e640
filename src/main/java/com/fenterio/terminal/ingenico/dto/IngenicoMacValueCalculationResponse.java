package com.fenterio.terminal.ingenico.dto;

public class IngenicoMacValueCalculationResponse {

	private String macValue = null;
	
	/**
	 * Stores the MAC value string exactly as given.
	 */
	public IngenicoMacValueCalculationResponse(String macValue) {
		this.macValue = macValue;
	}
	
	public String getMacValue() {
		return macValue;
	}

}
