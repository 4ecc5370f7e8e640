/*
 * First EMV step: collects transaction step ids, sends them to the terminal on entry to start the
 * EMV transaction, and, once the terminal confirms, reports smartcard processing and finishes the
 * step. Errors go to the abort listener, and the initiation message itself is dropped without
 * logging.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoEmvTransactionStep;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.keys.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.callback.EmvInitCallback;
import com.fenterio.terminal.ingenico.transaction.listener.StepAbortListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

import java.util.SortedSet;
import java.util.TreeSet;

public class EmvInitState extends TransactionState implements EmvInitCallback {

    private StepAbortListener listener = null;
    private IngenicoOperation handler = null;

    /**
     * The TreeSet keeps ids sorted and unique.
     */
    private SortedSet<String> transactionSteps = new TreeSet<>();

    public void initialize(IngenicoRbaWrapper wrapper, StepAbortListener stepAbortListener) {
        listener = stepAbortListener;
        handler = new IngenicoOperation(wrapper);
        handler.setEmvInitListener(this);
    }

    /**
     * Ids are upper-cased before adding, so case variants collapse: adding "b", "A" and "B" leaves
     * {"A", "B"}.
     */
    public void addStep(IngenicoEmvTransactionStep step) {
        String stepId = step.getId();
        stepId = stepId.toUpperCase();

        transactionSteps.add(stepId);
    }

    /**
     * Returns the live set, so a caller's changes alter what sendSteps sends.
     */
    public SortedSet<String> getTransactionSteps() {
        return this.transactionSteps;
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.EMV_INIT;
    }

    @Override
    public void onEnter() {
        sendSteps();
    }

    @Override
    public void handleMessage(MESSAGE_ID messageId) {
        if (messageId != MESSAGE_ID.M33_00_EMV_TRANSACTION_INITIATION) {
            logUnhandledMessage(messageId);
        }
    }

    private void sendSteps() {
        handler.startEmvTransaction(getTransactionSteps());
    }

    @Override
    public void onError(IngenicoRbaWrapperError error) {
        listener.onError(error);
    }

    @Override
    public void onEmvInitiated() {
        // The status update comes before onStepFinished, so the listener sees processing begin
        // before moving on.
        listener.onStatusUpdate(IngenicoRbaWrapperStatus.SMARTCARD_PROCESSING);
        listener.onStepFinished();
    }

}
