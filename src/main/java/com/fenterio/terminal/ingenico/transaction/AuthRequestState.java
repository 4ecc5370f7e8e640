/*
 * Marks the start of online authorization. On entry it shows the predefined AUTHORIZING message on
 * the device, then reports the ONLINE_AUTHORISATION status and completion to the listener in the
 * same call. No device message is expected, so handleMessage only logs. start must supply the
 * wrapper and listener before onEnter.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.keys.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.callback.AuthorizationRequestCallback;
import com.fenterio.terminal.ingenico.transaction.listener.ActionCompletedListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

public class AuthRequestState extends TransactionState implements AuthorizationRequestCallback {
    private IngenicoRbaWrapper wrapper;
    private ActionCompletedListener listener = null;

    public void start(IngenicoRbaWrapper rbaWrapper, ActionCompletedListener listener) {
        this.listener = listener;
        this.wrapper = rbaWrapper;
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.TXN_AUTH_REQUEST;
    }

    @Override
    public void onEnter() {
        IngenicoShowPredefinedMessageRequest request = new IngenicoShowPredefinedMessageRequest();
        request.setPredefinedMessageType(IngenicoPredefinedMessageType.AUTHORIZING);

        // A null callback is passed, so no result of the display call comes back here; completion
        // is signalled right after regardless.
        IngenicoOperation.showPredefinedMessage(wrapper, request, null);

        notifyAndComplete();
    }

    @Override
    public void handleMessage(MESSAGE_ID id) {
        this.logUnhandledMessage(id);
    }

    private void notifyAndComplete() {
        // The status update comes before onCompleted, so the listener sees the authorization
        // status before the step ends.
        this.onOnlineAuthorization();
        listener.onCompleted();
    }

    @Override
    public void onError(IngenicoRbaWrapperError error) {
        this.listener.onError(error);
    }

    @Override
    public void onOnlineAuthorization() {
        this.listener.onStatusUpdate(IngenicoRbaWrapperStatus.ONLINE_AUTHORISATION);
    }
}
