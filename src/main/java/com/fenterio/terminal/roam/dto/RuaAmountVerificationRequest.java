/*
 * Mutable request to verify a final amount for a given transaction type. Both fields are null
 * until their setters are called, and the money object is stored by reference.
 */
package com.fenterio.terminal.roam.dto;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.roam.RuaTransactionType;

/**
 * RUA-specific implementation of amount verification.
 */
public class RuaAmountVerificationRequest {
	
	private RuaTransactionType transactionType = null;
	private ECLMoney finalAmount = null;
	
	public RuaAmountVerificationRequest() { }
	
	public void setTransactionType(RuaTransactionType transactionType) {
		this.transactionType = transactionType;
	}
	
	public RuaTransactionType getTransactionType() {
		return this.transactionType;
	}
	
	public void setFinalAmount(ECLMoney finalAmount) {
		this.finalAmount = finalAmount;
	}
	
	public ECLMoney getFinalAmount() {
		return finalAmount;
	}
	
}
