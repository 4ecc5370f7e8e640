/*
 * Mutable holder for the data sent in an authorization request: device serial number, account data
 * source, transaction code and amount, POS transaction number, PIN encryption counter and block,
 * and the card data.
 */
package com.fenterio.terminal.roam.dto;

/**
 * RUA implementation of authorization request.
 */
public class RuaAuthorizationRequest {

	private String deviceSerialNumber = null;
	private String accountDataSource = null;
	private String transactionCode = null;
	/**
	 * The amount is kept as a string; this class neither parses nor checks its format.
	 */
	private String transactionAmount = null;
	private String posTransactionNumber = null;
	/**
	 * Primitive int, so a request whose counter was never set reports 0 rather than null.
	 */
	private int pinEncryptionCounter;
	private String pinEncryptedBlock = null;
	/**
	 * Stored by reference, so later changes to the card data object show through this request.
	 */
	private RuaCardData cardData = null;

	public String getDeviceSerialNumber() {
		return this.deviceSerialNumber;
	}
	
	public void setDeviceSerialNumber(String deviceSerialNumber) {
		this.deviceSerialNumber = deviceSerialNumber;
	}
	
	public String getAccountDataSource() {
		return this.accountDataSource;
	}
	
	public void setAccountDataSource(String accountDataSource) {
		this.accountDataSource = accountDataSource;
	}
	
	public String getTransactionCode() {
		return this.transactionCode;
	}
	
	public void setTransactionCode(String transactionCode) {
		this.transactionCode = transactionCode;
	}
	
	public String getTransactionAmount() {
		return this.transactionAmount;
	}
	
	public void setTransactionAmount(String transactionAmount) {
		this.transactionAmount = transactionAmount;
	}
	
	public String getPosTransactionNumber() {
		return this.posTransactionNumber;
	}
	
	public void setPosTransactionNumber(String posTransactionNumber) {
		this.posTransactionNumber = posTransactionNumber;
	}
	
	public int getPinEncryptionCounter() {
		return this.pinEncryptionCounter;
	}
	
	public void setPinEncryptionCounter(int pinEncryptionCounter) {
		this.pinEncryptionCounter = pinEncryptionCounter;
	}
	
	public String getPinEncryptedBlock() {
		return this.pinEncryptedBlock;
	}
	
	public void setPinEncryptedBlock(String pinEncryptedBlock) {
		this.pinEncryptedBlock = pinEncryptedBlock;
	}
	
	public RuaCardData getCardData() {
		return this.cardData;
	}
	
	public void setCardData(RuaCardData cardData) {
		this.cardData = cardData;
	}
	
}
