/*
 * Mutable description of a transaction to run on the card reader: type and date-time fixed by the
 * constructor, terminal settings, authorization and other amounts, a response code list, a
 * defaultDdolValue and a map of extra processing parameters. Getters return the stored references,
 * including the live parameter map, so callers share state with the request.
 */
package com.fenterio.terminal.roam.dto;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.roam.RuaTerminalType;
import com.fenterio.terminal.roam.RuaTransactionType;
import com.roam.roamreaderunifiedapi.constants.Parameter;

import java.util.Date;
import java.util.EnumMap;

/**
 * Represents the transaction request made to the card reader.
 */
public class RuaCardReaderTransactionRequest {
	
	/**
	 * Type and date-time have no setters and are fixed once the constructor runs, though the Date
	 * object is stored by reference and can still be changed by whoever holds it.
	 */
	private RuaTransactionType transactionType = null;
	private Date transactionDateTime = null;
	
	/**
	 * Terminal fields start null, and only the ones a caller sets carry values.
	 */
	private RuaTerminalType terminalType = null;
	private String terminalCapabilities = null;
	private String additionalTerminalCapabilities = null;
	private String terminalId = null;
	/**
	 * No setter exists for the country code or the application version below, so every request
	 * reports these initial values.
	 */
	private String terminalCountryCode = "0840"; //Default to US
	private String terminalApplicationVersionNumber = "0020";
	/**
	 * Null until setP2field is called; this class gives it no meaning of its own.
	 */
	private String p2field = null;

	/**
	 * Amounts are stored as given, and nothing here ties otherAmount to authAmount.
	 */
	private ECLMoney authAmount = null;
	private ECLMoney otherAmount = null;
	private String authResponseCodeList = null;
	private String defaultDdolValue = null;
	/**
	 * EnumMap keyed by Parameter: iteration follows the enum's declaration order, putting an
	 * existing key replaces its value, and a null key is rejected with NullPointerException.
	 */
	private EnumMap<Parameter, Object> additionalProcessingParams = new EnumMap<Parameter, Object>(Parameter.class);

	public RuaCardReaderTransactionRequest(RuaTransactionType type, Date dateTime) {
		this.transactionType = type;
		this.transactionDateTime = dateTime;
	}
	
	public RuaTransactionType getTransactionType() {
		return transactionType;
	}
	
	public Date getTransactionDateTime() {
		return transactionDateTime;
	}
	
	public void setTerminalType(RuaTerminalType type) {
		this.terminalType = type;
	}
	
	public RuaTerminalType getTerminalType() {
		return this.terminalType;
	}
	
	public void setTerminalCapabilities(String capabilities) {
		this.terminalCapabilities = capabilities;
	}
	
	public String getTerminalCapabilities() {
		return this.terminalCapabilities;
	}
	
	public void setAdditionalTerminalCapabilities(String capabilities) {
		this.additionalTerminalCapabilities = capabilities;
	}
	
	public String getAdditionalTerminalCapabilities() {
		return this.additionalTerminalCapabilities;
	}
	
	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}
	
	public String getTerminalId() {
		return this.terminalId;
	}
	
	public String getTerminalCountryCode() {
		return this.terminalCountryCode;
	}
	
	public String getTerminalApplicationVersionNumber() {
		return this.terminalApplicationVersionNumber;
	}
	
	public void setAuthAmount(ECLMoney authAmount) {
		this.authAmount = authAmount;
	}
	
	public ECLMoney getAuthAmount() {
		return this.authAmount;
	}
	
	public void setOtherAmount(ECLMoney otherAmount) {
		this.otherAmount = otherAmount;
	}
	
	public ECLMoney getOtherAmount() {
		return this.otherAmount;
	}
	
	public void addAdditionalProcessingParam(Parameter key, Object value) {
		this.additionalProcessingParams.put(key, value);
	}
	
	/**
	 * Returns the map itself, so entries the caller adds or removes change this request.
	 */
	public EnumMap<Parameter, Object> getAdditionalProcessingParams() {
		return this.additionalProcessingParams;
	}

	public void setAuthResponseCodeList(String authResponseCodeList) {
		this.authResponseCodeList = authResponseCodeList;
	}
	
	public String getAuthResponseCodeList() {
		return authResponseCodeList;
	}

	public void setDefaultDdolValue(String defaultDdolValue) {
		this.defaultDdolValue = defaultDdolValue;
	}
	
	public String getDefaultDdolValue() {
		return defaultDdolValue;
	}

	public String getP2field() {
		return p2field;
	}

	public void setP2field(String p2field) {
		this.p2field = p2field;
	}
}
