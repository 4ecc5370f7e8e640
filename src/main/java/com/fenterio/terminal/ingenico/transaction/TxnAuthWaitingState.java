/*
 * A waiting step of authorization that does nothing on entry and logs every device message it
 * receives, holding the WaitingListener given at construction.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.alnolix.rba_sdk.MESSAGE_ID;

public class TxnAuthWaitingState extends TransactionState {
    public interface WaitingListener {
        void onResponse();
    }

    private WaitingListener callback;

    public TxnAuthWaitingState(WaitingListener callback) {
        this.callback = callback;
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.TXN_AUTH_WAITING_RESPONSE;
    }

    @Override
    public void handleMessage(MESSAGE_ID message) {
        super.logUnhandledMessage(message);
    }

    @Override
    public void onEnter() {
    }
}
