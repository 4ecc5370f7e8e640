/*
 * Transaction state held before any step runs; entry does nothing and messages are only logged.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.alnolix.rba_sdk.MESSAGE_ID;

public class NotStartedTransactionState extends TransactionState {
    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.NOT_STARTED;
    }

    @Override
    public void handleMessage(MESSAGE_ID messageId) {
        logUnhandledMessage(messageId);
    }

    @Override
    public boolean isReady() {
        return false;
    }

    /**
     * Reports cancellable while isReady returns false.
     */
    @Override
    public boolean isCancellable() {
        return true;
    }

    @Override
    public void onEnter() {

    }
}
