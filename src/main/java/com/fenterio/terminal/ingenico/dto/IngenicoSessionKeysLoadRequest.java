/*
 * Pairs a MAC session key with a PIN session key, both fixed at construction, so that both can be
 * loaded in one request.
 */
package com.fenterio.terminal.ingenico.dto;

public class IngenicoSessionKeysLoadRequest {
	
	private String macSessionKey = null;
	private String pinSessionKey = null;
	
	public IngenicoSessionKeysLoadRequest(String macSessionKey, String pinSessionKey) {
		this.macSessionKey = macSessionKey;
		this.pinSessionKey = pinSessionKey;
	}
	
	public String getMacSessionKey() {
		return macSessionKey;
	}
	
	public String getPinSessionKey() {
		return pinSessionKey;
	}

}
