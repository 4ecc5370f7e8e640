/*
 * Authorization result filled entirely by the constructor, with no setters, plus a helper that
 * reads approval from the response code.
 */
package com.fenterio.terminal.roam.dto;

/**
 * RUA implementation of authorization response.
 */
public class RuaAuthorizationResponse {

	private String todaysDate = null;
	private String responseCode = null;
	private String approvalCode = null;
	private String deviceSerialNumber = null;
	private int indexCode = 0;
	private String posTransactionNumber = null;

	/**
	 * The transactionNumber argument is stored as posTransactionNumber.
	 */
	public RuaAuthorizationResponse(String todaysDate, String responseCode, String approvalCode, String deviceSerialNumber, String transactionNumber) {
		this.todaysDate = todaysDate;
		this.responseCode = responseCode;
		this.approvalCode = approvalCode;
		this.deviceSerialNumber = deviceSerialNumber;
		this.posTransactionNumber = transactionNumber;
	}
	
	public String getTodaysDate() {
		return this.todaysDate;
	}

	public String getResponseCode() {
		return this.responseCode;
	}
	
	public String getApprovalCode() {
		return this.approvalCode;
	}
	
	public String getDeviceSerialNumber() {
		return this.deviceSerialNumber;
	}
	
	public String getPosTransactionNumber() {
		return this.posTransactionNumber;
	}
	
	public int getIndexCode() {
		return this.indexCode;
	}
	
	/**
	 * Approval is read from the first letter of the response code, ignoring case: "a01"
	 * upper-cases to "A01" and counts as authorized, while "D05", an empty string and null do not.
	 */
	public boolean isTransactionAuthorized() {
		final boolean isAuthorized;
		if (this.responseCode != null) {
			isAuthorized = this.responseCode.toUpperCase().startsWith("A");
		} else {
			isAuthorized = false;
		}		
		return isAuthorized;
	}
	
}
