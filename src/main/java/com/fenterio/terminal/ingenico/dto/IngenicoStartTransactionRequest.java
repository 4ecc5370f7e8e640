/*
 * A mutable request for starting a transaction, holding a transaction type, an amount and a
 * payment type.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;

public class IngenicoStartTransactionRequest {
	
	/**
	 * Stays null until it is set, as does paymentType.
	 */
	private IngenicoTransactionType transactionType = null;
	/**
	 * A plain long defaulting to 0, so an unset amount reads as zero rather than null; its unit is
	 * not defined here, and no sign or range check is made.
	 */
	private long transactionAmount = 0L;
	private IngenicoPaymentType paymentType = null;
	
	public void setTransactionType(IngenicoTransactionType transactionType) {
		this.transactionType = transactionType;
	}
	
	public IngenicoTransactionType getTransactionType() {
		return transactionType;
	}
	
	public void setTransactionAmount(long transactionAmount) {
		this.transactionAmount = transactionAmount;
	}
	
	public long getTransactionAmount() {
		return transactionAmount;
	}
	
	public void setPaymentType(IngenicoPaymentType paymentType) {
		this.paymentType = paymentType;
	}
	
	public IngenicoPaymentType getPaymentType() {
		return paymentType;
	}

}
