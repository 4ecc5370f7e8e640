/*
 * Mutable result of a PIN entry, holding the encryption method, ksn and PIN data. All three start
 * null and are filled only through their setters.
 */
package com.fenterio.terminal.roam.dto;

import com.fenterio.terminal.roam.RuaPinEntryEncryptionMethod;

/**
 * Ingenico implementation of pin entry.
 */
public class IngenicoPinEntryResponse 
{
	private RuaPinEntryEncryptionMethod encryptionMethod = null;
	private String ksn = null;
	private String pinData = null;
	
	public IngenicoPinEntryResponse() { }
	
	public RuaPinEntryEncryptionMethod getEncryptionMethod() {
		return this.encryptionMethod;
	}
	
	public void setEncryptionMethod(RuaPinEntryEncryptionMethod encryptionMethod) {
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
