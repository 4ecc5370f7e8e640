/*
 * Skippable transaction state that does nothing on entry and waits for the EMV authorization
 * confirmation message. That message fires the callback given to the constructor, and every other
 * message goes to the base class handling.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.alnolix.rba_sdk.MESSAGE_ID;

public class EmvAuthWaitingResponseState extends TransactionState {

	private ConfirmationCallback callback;
	
	public EmvAuthWaitingResponseState(ConfirmationCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public TransactionFlowState getFlowState() {
		return TransactionFlowState.EMV_TXN_AUTH_WAITING_RESPONSE;
	}

	@Override
	public void onEnter() {
		
	}

	@Override
	public void handleMessage(MESSAGE_ID msg) {
		if(msg == MESSAGE_ID.M33_05_EMV_AUTHORIZATION_CONFIRMATION) {
			this.callback.onConfirmed();
		} else {
			super.handleMessage(msg);
		}
	}
	
	public interface ConfirmationCallback {
		void onConfirmed();
	}

	@Override
	public boolean isSkippable() {
		return true;
	}

}
