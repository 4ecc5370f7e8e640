/*
 * A mutable request that pairs an EMV key date string with a list of public key entries; both stay
 * null until their setters are called.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoPublicKeyData;

import java.util.List;

public class IngenicoKeysUpdateRequest {
	private String emvKeyDate;

	private List<IngenicoPublicKeyData> keys;

	public String getEmvKeyDate() {
		return emvKeyDate;
	}

	public void setEmvKeyDate(String emvKeyDate) {
		this.emvKeyDate = emvKeyDate;
	}

	public List<IngenicoPublicKeyData> getKeys() {
		return keys;
	}

	/**
	 * Stores the caller's list itself rather than a copy.
	 */
	public void setKeys(List<IngenicoPublicKeyData> keys) {
		this.keys = keys;
	}
}
