/*
 * EMV step that, on entry, builds transaction preparation data from the wrapper and hands it to
 * the listener. Terminal messages are dropped without logging, and onPreparationProcessed takes no
 * action.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRequestBuilder;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvTransactionPreparation;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.callback.EmvPreparationCallback;
import com.fenterio.terminal.ingenico.transaction.listener.EmvPreparationListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

public class EmvPrepResponseState extends TransactionState implements EmvPreparationCallback {

    IngenicoRequestBuilder preparationBuilder = new IngenicoRequestBuilder();

    private EmvPreparationListener listener = null;
    private IngenicoRbaWrapper wrapper;

    /**
     * Call before onEnter; sendPreparation uses both without null checks.
     */
    public void initialize(IngenicoRbaWrapper wrapper, EmvPreparationListener listener) {
        this.listener = listener;
        this.wrapper = wrapper;
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.EMV_TXN_PREP_RESPONSE;
    }

    @Override
    public void onEnter() {
        sendPreparation();
    }

    @Override
    public void handleMessage(MESSAGE_ID messageId) {

    }

    @Override
    public void onPreparationProcessed() {

    }

    private void sendPreparation() {
        IngenicoEmvTransactionPreparation preparation = preparationBuilder.buildEmvTransactionPreparation(wrapper);
        listener.onEmvPrepared(preparation);
    }

    @Override
    public void onError(IngenicoRbaWrapperError error) {
        listener.onError(error);
    }
}
