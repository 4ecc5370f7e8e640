/*
 * Terminal state of a successful EMV transaction that tells its ReadyListener it is ready as soon
 * as it is entered.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.transaction.listener.ReadyListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

public class EmvCompleteState extends TransactionState {
    /**
     * Set before onEnter; notifyComplete calls it without a null check.
     */
    private ReadyListener listener;

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.EMV_TXN_COMPLETE;
    }

    @Override
    public void onEnter() {
        notifyComplete();
    }

    private void notifyComplete() {
        listener.onReady();
    }

    public void setListener(ReadyListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(MESSAGE_ID messageId) {
        logUnhandledMessage(messageId);
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
