/*
 * EMV step that asks the caller to authorize online. On entry it reports the
 * SMARTCARD_PROCESSING_ONLINE status, builds an authorization request from the wrapper and the
 * stored transaction type, and hands that request to the listener. Terminal messages are only
 * logged.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoRequestBuilder;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.callback.EmvAuthRequestCallback;
import com.fenterio.terminal.ingenico.transaction.listener.EmvAuthRequestListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

public class EmvAuthRequestState extends TransactionState implements EmvAuthRequestCallback {

    IngenicoRequestBuilder requestBuilder = new IngenicoRequestBuilder();

    private IngenicoRbaWrapper wrapper;
    private EmvAuthRequestListener listener = null;
    /**
     * Null until initialize runs; passed as is into the request builder.
     */
    private IngenicoTransactionType transactionType = null;

    /**
     * Call before onEnter; sendRequest uses all three values.
     */
    public void initialize(IngenicoRbaWrapper wrapper, EmvAuthRequestListener listener, IngenicoTransactionType transactionType) {
        this.listener = listener;
        this.wrapper = wrapper;
        this.transactionType = transactionType;
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.EMV_TXN_AUTH_REQUEST;
    }

    @Override
    public void onEnter() {
        sendRequest();
    }

    @Override
    public void handleMessage(MESSAGE_ID messageId) {
        logUnhandledMessage(messageId);
    }

    public IngenicoTransactionType getTransactionType() {
        return this.transactionType;
    }

    private void sendRequest() {
        // Status goes first, so the listener learns processing has gone online before it receives
        // the request.
        onProcessingOnline();

        IngenicoEmvAuthorizationRequest request = requestBuilder.buildEmvAuthorizationRequest(wrapper, transactionType);
        listener.onEmvAuthRequested(request);
    }

    @Override
    public void onError(IngenicoRbaWrapperError error) {
        listener.onError(error);
    }

    /**
     * Also the callback hook, so a processing-online event from outside raises the same status.
     */
    @Override
    public void onProcessingOnline() {
        listener.onStatusUpdate(IngenicoRbaWrapperStatus.SMARTCARD_PROCESSING_ONLINE);
    }

}
