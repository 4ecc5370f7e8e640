/*
 * Describes a MAC calculation: the data, whether it is already encoded, and optionally a key index
 * and a session key.
 */
package com.fenterio.terminal.ingenico.dto;

public class IngenicoMacValueCalculationRequest {
	
	private int macKeyIndex = -1;
	private String sessionKey = null;
	private String macData = null;
	private boolean dataPreEncoded = false;
	
	public IngenicoMacValueCalculationRequest(int macKeyIndex, String sessionKey, String macData, boolean dataPreEncoded) {
		this.macKeyIndex = macKeyIndex;
		this.sessionKey = sessionKey;
		this.macData = macData;
		this.dataPreEncoded = dataPreEncoded;
	}
	
	/**
	 * Leaves macKeyIndex at its initial -1 and sessionKey at null.
	 */
	public IngenicoMacValueCalculationRequest(String macData, boolean dataPreEncoded) {
		this.macData = macData;
		this.dataPreEncoded = dataPreEncoded;
	}
	
	public int getMacKeyIndex() {
		return macKeyIndex;
	}
	
	public String getSessionKey() {
		return sessionKey;
	}
	
	public String getMacData() {
		return macData;
	}
	
	public boolean isDataPreEncoded() {
		return dataPreEncoded;
	}

}
