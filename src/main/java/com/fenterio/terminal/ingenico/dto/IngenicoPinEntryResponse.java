/*
 * The mutable result of PIN entry, holding the encryption method, a KSN string and the PIN data
 * string, each null until set.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoPinEntryEncryptionMethod;

public class IngenicoPinEntryResponse {

	private IngenicoPinEntryEncryptionMethod encryptionMethod = null;
	/**
	 * Kept exactly as given, since the class neither parses nor checks its format.
	 */
	private String ksn = null;
	private String pinData = null;
	
	public IngenicoPinEntryEncryptionMethod getEncryptionMethod() {
		return encryptionMethod;
	}
	public void setEncryptionMethod(IngenicoPinEntryEncryptionMethod encryptionMethod) {
		this.encryptionMethod = encryptionMethod;
	}
	public String getKsn() {
		return ksn;
	}
	public void setKsn(String ksn) {
		this.ksn = ksn;
	}
	public String getPinData() {
		return pinData;
	}
	public void setPinData(String pinData) {
		this.pinData = pinData;
	}
	
}
