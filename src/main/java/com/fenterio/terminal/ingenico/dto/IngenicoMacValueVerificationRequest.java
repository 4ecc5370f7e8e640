/*
 * Describes a MAC check using the same inputs as a calculation request plus the MAC value to
 * compare against, all fixed by the single constructor.
 */
package com.fenterio.terminal.ingenico.dto;

public class IngenicoMacValueVerificationRequest {
	
	/**
	 * Because the only constructor assigns every field, the -1 initializer remains only if the
	 * caller passes -1.
	 */
	private int macKeyIndex = -1;
	private String sessionKey = null;
	private String macData = null;
	private boolean dataPreEncoded = false;
	private String originalMacValue = null;
	
	public IngenicoMacValueVerificationRequest(int macKeyIndex, String sessionKey, String macData, boolean dataPreEncoded, String originalMacValue) {
		this.macKeyIndex = macKeyIndex;
		this.sessionKey = sessionKey;
		this.macData = macData;
		this.dataPreEncoded = dataPreEncoded;
		this.originalMacValue = originalMacValue;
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
	
	public String getOriginalMacValue() {
		return originalMacValue;
	}
	
	public boolean isDataPreEncoded() {
		return dataPreEncoded;
	}

}
