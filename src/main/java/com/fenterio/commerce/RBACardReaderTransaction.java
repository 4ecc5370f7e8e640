package com.fenterio.commerce;

import com.fenterio.terminal.ingenico.transaction.DefaultTransactionFlow;

/**
 * Extends CardReaderTransaction with RBA-specific state: the outcome, the state machine listener,
 * the device serial number, the RBA transaction number and the transaction flow. Setters store
 * values as given with no checks, and each getter returns null until its setter has run.
 */
class RBACardReaderTransaction extends CardReaderTransaction {
	private ECLCardTransactionOutcome outcome;
	private CardReaderStateMachine.TransactionStateListener listener;
	private String deviceSerialNumber;
	private String rbaTransactionNumber;
	private DefaultTransactionFlow transactionFlow;

	RBACardReaderTransaction(ECLCardReaderTransactionDetails transaction) {
		super(transaction);
	}

	public void setOutcome(ECLCardTransactionOutcome cardTransactionOutcome) {
		this.outcome = cardTransactionOutcome;
	}

	public ECLCardTransactionOutcome getOutcome() {
		return this.outcome;
	}

	/**
	 * This listener receives transaction state changes from the card reader state machine.
	 */
	public void setListener(CardReaderStateMachine.TransactionStateListener listener) {
		this.listener = listener;
	}

	public CardReaderStateMachine.TransactionStateListener getListener() {
		return this.listener;
	}

	/**
	 * Gets the Serial Number for the device being used for the transaction.
	 * 
	 * @return The Serial Number of the device being used for the transaction.
	 */
	public String getDeviceSerialNumber() {
		return deviceSerialNumber;
	}

	/**
	 * Sets the Serial Number for the device being used for the transaction.
	 * 
	 * @param deviceSerialnumber
	 *            The Serial Number of the device being used for the transaction.
	 */
	public void setDeviceSerialNumber(String deviceSerialnumber) {
		this.deviceSerialNumber = deviceSerialnumber;
	}

	/**
	 * Gets the transaction number for the transaction.
	 * 
	 * @return The transaction number for the transaction.
	 */
	public String getRbaTransactionNumber() {
		return rbaTransactionNumber;
	}

	/**
	 * Sets the transaction number for the transaction.
	 */
	public void setRbaTransactionNumber(String rbaTransactionNumber) {
		this.rbaTransactionNumber = rbaTransactionNumber;
	}

	public DefaultTransactionFlow getTransactionFlow() {
		return transactionFlow;
	}

	public void setTransactionFlow(DefaultTransactionFlow transactionFlow) {
		this.transactionFlow = transactionFlow;
	}
}
