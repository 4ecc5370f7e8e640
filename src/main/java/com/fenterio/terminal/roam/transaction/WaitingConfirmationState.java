/*
 * Waits for the device's confirmation: a ConfirmationResponse triggers the callback, and any other
 * response falls back to the base class's logging; the state stays active and awaits input.
 */
package com.fenterio.terminal.roam.transaction;

import com.fenterio.terminal.roam.Response;
import com.fenterio.terminal.roam.ConfirmationResponse;

public class WaitingConfirmationState extends TransactionState {

    public interface ConfirmationCallback {
        void onConfirmed();
    }

    private ConfirmationCallback callback = null;

    public WaitingConfirmationState(ConfirmationCallback callback) {
        this.callback = callback;
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.EMV_TXN_WAITING_CONFIRMATION;
    }

    @Override
    public void onEnter() {

    }

    @Override
    public void dispatchResponse(Response response) {
        // Only the type is checked, so any ConfirmationResponse counts, whatever it contains.
        if (response instanceof ConfirmationResponse) {
            callback.onConfirmed();
        } else super.dispatchResponse(response);
    }

    @Override
    public boolean isAwaitingInput() {
        return true;
    }
}
