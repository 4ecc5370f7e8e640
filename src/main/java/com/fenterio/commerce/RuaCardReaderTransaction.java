/*
 * Holds RUA-specific state for one card reader transaction on top of the base transaction details:
 * the outcome, the state listener, the device serial, RUA's transaction number and the RUA
 * transaction flow. Each is set and read through plain accessors with no checks, and every field
 * starts null until set.
 */
package com.fenterio.commerce;

import com.fenterio.terminal.roam.transaction.DefaultTransactionFlow;

class RuaCardReaderTransaction extends CardReaderTransaction {
	private ECLCardTransactionOutcome outcome;
	private CardReaderStateMachine.TransactionStateListener listener;
	private String deviceSerialNumber;
	/**
	 * RUA's own number for the transaction, kept apart from the base transaction details.
	 */
	private String ruaTransactionNumber;
	private DefaultTransactionFlow transactionFlow;

	RuaCardReaderTransaction(ECLCardReaderTransactionDetails transactionDetails ) {
		super(transactionDetails);
	}

	public void setOutcome(ECLCardTransactionOutcome outcome) {
		this.outcome = outcome;
	}

	public ECLCardTransactionOutcome getOutcome() {
		return outcome;
	}

	public void setListener(CardReaderStateMachine.TransactionStateListener listener) {
		this.listener = listener;
	}

	public CardReaderStateMachine.TransactionStateListener getListener() {
		return listener;
	}

	public String getDeviceSerialNumber() {
		return deviceSerialNumber;
	}

	public void setDeviceSerialNumber(String deviceSerialNumber) {
		this.deviceSerialNumber = deviceSerialNumber;
	}

	public String getRuaTransactionNumber() {
		return ruaTransactionNumber;
	}

	public void setRuaTransactionNumber(String ruaTransactionNumber) {
		this.ruaTransactionNumber = ruaTransactionNumber;
	}

	public DefaultTransactionFlow getTransactionFlow() {
		return transactionFlow;
	}

	public void setTransactionFlow(DefaultTransactionFlow transactionFlow) {
		this.transactionFlow = transactionFlow;
	}
}
