/*
 * Represents the step where an EMV transaction waits for its authorization response; it reports
 * itself as awaiting input and does nothing on entry.
 */
package com.fenterio.terminal.roam.transaction;

import com.fenterio.terminal.roam.Response;

public class AuthWaitingState extends TransactionState {

    public interface AuthResponseCallback {
        void onResponse();
    }

    private AuthResponseCallback callback;

    public AuthWaitingState(AuthResponseCallback callback) {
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
    public void dispatchResponse(Response response) {
        // Delegating keeps the base behaviour, so the response is logged at debug level and
        // otherwise ignored.
        super.dispatchResponse(response);
    }

    @Override
    public boolean isAwaitingInput() {
        return true;
    }

}
