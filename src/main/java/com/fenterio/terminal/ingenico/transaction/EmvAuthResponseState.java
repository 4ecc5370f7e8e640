/*
 * EMV step that sends the host's authorization response to the terminal through an
 * IngenicoOperation. initialize wires this object in as the operation's EMV auth listener,
 * setResponse stores the response, and onEnter sends it. The operation reports back through
 * onAuthResponseSent, which completes the step, or through onError.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.keys.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.callback.EmvAuthResponseCallback;
import com.fenterio.terminal.ingenico.transaction.listener.StepCompletionListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

public class EmvAuthResponseState extends TransactionState implements EmvAuthResponseCallback {

    private StepCompletionListener listener = null;
    private IngenicoOperation responseHandler = null;
    /**
     * Sent exactly as stored on entry, so setResponse must come before onEnter.
     */
    private IngenicoEmvAuthorizationResponse response = null;

    public void initialize(IngenicoRbaWrapper wrapper, StepCompletionListener stepCompletionListener) {
        this.listener = stepCompletionListener;
        responseHandler = new IngenicoOperation(wrapper);
        responseHandler.setEmvAuthListener(this);
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.EMV_TXN_AUTH_RESPONSE;
    }

    @Override
    public void onEnter() {
        sendResponse();
    }

    @Override
    public void handleMessage(MESSAGE_ID messageId) {
        // The EMV authorization response message is dropped here without logging; every other
        // message is logged.
        if (messageId != MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE) {
            logUnhandledMessage(messageId);
        }
    }

    public void setResponse(IngenicoEmvAuthorizationResponse response) {
        this.response = response;
    }

    private void sendResponse() {
        responseHandler.sendEmvAuthorizationResponse(response);
    }

    @Override
    public void onError(IngenicoRbaWrapperError error) {
        listener.onError(error);
    }

    @Override
    public void onAuthResponseSent() {
        listener.onStepDone();
    }
}
