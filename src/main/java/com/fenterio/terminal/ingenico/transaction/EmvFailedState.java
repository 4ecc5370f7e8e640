/*
 * Closing state for an EMV transaction that stopped early or finished. On entry it returns an
 * inserted card's reader to ready-to-start mode, then reports either the stored error or plain
 * completion to the listener.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoCardStatus;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.keys.IngenicoOperation;
import com.fenterio.terminal.ingenico.transaction.listener.OperationListener;
import com.fenterio.terminal.ingenico.util.CardStatusHolder;
import com.alnolix.rba_sdk.MESSAGE_ID;

public class EmvFailedState extends TransactionState {
    private OperationListener listener;
    private IngenicoRbaWrapperError error;
    /**
     * Chooses the outcome: true reports onOperationDone and ignores the error, false reports the
     * error.
     */
    private boolean completed;
    private IngenicoRbaWrapper wrapper;

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.EMV_TXN_FAILED;
    }

    @Override
    public void onEnter() {
        finish();
    }

    private void finish() {
        // The reader reset depends only on the shared CardStatusHolder, whatever the value of
        // completed.
        if (CardStatusHolder.getCurrentCardStatus() == IngenicoCardStatus.INSERTED) {
            IngenicoOperation
                    .putCardReaderInReadyToStartMode(wrapper);
        }

        // Example: completed false with DeviceHardReset reports CancelledOnDevice, completed false
        // with any other error reports it unchanged, and completed true reports onOperationDone.
        if (!completed) {
            // a hard reset of the device is reported as a cancellation on the device
            if (error != null && error.getCode() == IngenicoRbaWrapperError.Code.DeviceHardReset) {
                error = IngenicoRbaWrapperError.CardReadError.CancelledOnDevice;
            }

            listener.onError(error);
        } else {
            listener.onOperationDone();
        }
    }

    /**
     * Call before onEnter; finish reads all four values.
     */
    public void initialize(IngenicoRbaWrapper wrapper,
                           OperationListener listener,
                           IngenicoRbaWrapperError error,
                           boolean completed) {

        this.wrapper = wrapper;
        this.listener = listener;
        this.error = error;
        this.completed = completed;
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
