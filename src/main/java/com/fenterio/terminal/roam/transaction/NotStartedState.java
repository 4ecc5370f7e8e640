/*
 * Initial state before a transaction begins: it is inactive, can be restarted, does nothing on
 * entry and only logs any response it receives.
 */
package com.fenterio.terminal.roam.transaction;

import com.fenterio.terminal.roam.Response;

public class NotStartedState extends TransactionState {

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.NOT_STARTED;
    }

    @Override
    public void onEnter() {

    }

    @Override
    public void dispatchResponse(Response response) {
        logUnhandled(response);
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isRestartable() {
        return true;
    }
}
