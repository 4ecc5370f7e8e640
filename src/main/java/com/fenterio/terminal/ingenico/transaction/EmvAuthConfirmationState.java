/*
 * Final EMV authorization step: on entry it builds an authorization confirmation from the
 * wrapper's data and passes it to the listener. When the confirmation carries the ERROR response
 * code, a mapped error is reported instead. Terminal messages are only logged, and
 * onAuthConfirmationProcessed takes no action.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoConfirmationResponseCode;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRequestBuilder;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationConfirmation;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.callback.EmvAuthConfirmationCallback;
import com.fenterio.terminal.ingenico.transaction.listener.EmvAuthConfirmationListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

public class EmvAuthConfirmationState extends TransactionState implements EmvAuthConfirmationCallback {

    /**
     * Builds the confirmation from the wrapper's data on each entry.
     */
    IngenicoRequestBuilder converter = new IngenicoRequestBuilder();

    private EmvAuthConfirmationListener listener = null;
    private IngenicoRbaWrapper wrapper;

    /**
     * Call before onEnter; processConfirmation uses both fields without null checks.
     */
    public void initialize(IngenicoRbaWrapper wrapper, EmvAuthConfirmationListener listener) {
        this.listener = listener;
        this.wrapper = wrapper;
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.EMV_TXN_AUTH_CONFIRMATION;
    }

    @Override
    public void onEnter() {
        processConfirmation(wrapper);
    }

    /**
     * The confirmation is built synchronously, so each entry fires exactly one listener callback:
     * onError or onEmvAuthConfirmed.
     */
    private void processConfirmation(IngenicoRbaWrapper wrapper) {
        IngenicoEmvAuthorizationConfirmation confirmation = converter.buildEmvAuthorizationConfirmation(wrapper);
        if (confirmation.getConfirmationResponseCode() == IngenicoConfirmationResponseCode.ERROR)
        {
            // The confirmation's error response code is translated by
            // IngenicoRbaErrorMapper.convertEmvErrorCode into the wrapper's error type.
            IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertEmvErrorCode(confirmation.getErrorResponseCode());
            listener.onError(error);
        } else {
            // Any response code other than ERROR counts as confirmed.
            listener.onEmvAuthConfirmed(confirmation);
        }
    }

    @Override
    public void handleMessage(MESSAGE_ID messageId) {
        logUnhandledMessage(messageId);
    }

    @Override
    public void onAuthConfirmationProcessed() {

    }

    @Override
    public void onError(IngenicoRbaWrapperError error) {
        listener.onError(error);
    }
}
