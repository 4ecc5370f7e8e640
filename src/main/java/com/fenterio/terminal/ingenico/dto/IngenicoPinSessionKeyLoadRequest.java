/*
 * Wraps a PIN session key string, fixed at construction, for a key load request.
 */
package com.fenterio.terminal.ingenico.dto;

public class IngenicoPinSessionKeyLoadRequest {
	
	private String sessionKey = null;
	
	public IngenicoPinSessionKeyLoadRequest(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	
	public String getSessionKey() {
		return sessionKey;
	}
	
}
