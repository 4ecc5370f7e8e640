/*
 * Transaction state that fetches the device's EMV terminal capabilities when it is entered and
 * hands them to the listener supplied through start. start must be called first, because it
 * creates the operation used for the fetch. A null fetch result becomes a general error for the
 * listener. The state expects no device messages of its own: handleMessage only logs them, and the
 * onStarted callback does nothing.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvTerminalCapabilities;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.keys.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.callback.TerminalCapabilitiesCallback;
import com.fenterio.terminal.ingenico.transaction.listener.EmvTerminalCapabilitiesListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

public class EmvTerminalCapabilitiesState extends TransactionState implements TerminalCapabilitiesCallback {

	private EmvTerminalCapabilitiesListener listener = null;
	/**
	 * Created by start but never given this object as a callback. Within this class, onError is
	 * reached only from the null-result path.
	 */
	private IngenicoOperation form = null;
	
	public void start(IngenicoRbaWrapper wrapper, EmvTerminalCapabilitiesListener emvTerminalCapabilitiesListener) {
		this.listener = emvTerminalCapabilitiesListener;
		this.form = new IngenicoOperation(wrapper);
	}

	@Override
	public TransactionFlowState getFlowState() {
		return TransactionFlowState.EMV_TXN_TERMINAL_CAPABILITIES;
	}

	@Override
	public void onEnter() {
		this.sendTerminalCapabilities();
	}

	@Override
	public void handleMessage(MESSAGE_ID msg) {
		this.logUnhandledMessage(msg);
	}
	
	/**
	 * The fetch is synchronous, so the listener gets the capabilities, or an error when the fetch
	 * fails, within onEnter.
	 */
	private void sendTerminalCapabilities() {
		IngenicoEmvTerminalCapabilities terminalCapabilities = this.form.fetchTerminalCapabilities();
		if (terminalCapabilities == null) {
			this.onError(IngenicoRbaWrapperError.GeneralError.GeneralError);
			return;
		}
		this.listener.onTerminalCapabilities(terminalCapabilities);
	}
	
	@Override
	public void onStarted() {
		
	}
	
	@Override
	public void onError(IngenicoRbaWrapperError error) {
		this.listener.onError(error);
	}

}
