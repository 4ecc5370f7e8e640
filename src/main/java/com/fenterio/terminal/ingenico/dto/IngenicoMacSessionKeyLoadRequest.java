/*
 * Wraps a MAC session key string, fixed at construction, for a key load request.
 */
package com.fenterio.terminal.ingenico.dto;

public class IngenicoMacSessionKeyLoadRequest {
	
	private String sessionKey = null;
	
	public IngenicoMacSessionKeyLoadRequest(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	
	public String getSessionKey() {
		return sessionKey;
	}

}
