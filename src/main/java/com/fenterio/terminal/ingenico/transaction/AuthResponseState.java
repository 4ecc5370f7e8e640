/*
 * Presents the host's authorization outcome on the device and hands the response on.
 * setAuthResponse must be called before onEnter, which maps the response prompt to a predefined
 * message, shows it, and then passes the same response to the listener's onAuthorized. Device
 * messages are only logged, and the started callback does nothing.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoAuthorizationResponsePrompt;
import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.keys.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.callback.AuthorizationResponseCallback;
import com.fenterio.terminal.ingenico.transaction.listener.AuthorizationListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

public class AuthResponseState extends TransactionState implements AuthorizationResponseCallback {
    private IngenicoRbaWrapper wrapper;
    private AuthorizationListener listener = null;
    private IngenicoAuthorizationResponse authResponse = null;

    public void start(IngenicoRbaWrapper rbaWrapper, AuthorizationListener listener) {
        this.listener = listener;
        this.wrapper = rbaWrapper;
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.TXN_AUTH_RESPONSE;
    }

    @Override
    public void onEnter() {
        showResponseMessage();
    }

    @Override
    public void handleMessage(MESSAGE_ID id) {
        this.logUnhandledMessage(id);
    }

    public void setAuthResponse(IngenicoAuthorizationResponse authResponse) {
        this.authResponse = authResponse;
    }

    private void showResponseMessage() {

        // authResponse must be set before onEnter, and its prompt must be non-null, since
        // switching on a null enum throws NullPointerException.
        IngenicoAuthorizationResponsePrompt responsePrompt = authResponse.getResponsePrompt();
        IngenicoShowPredefinedMessageRequest request = new IngenicoShowPredefinedMessageRequest();

        switch (responsePrompt) {
            case APPROVED:
                request.setPredefinedMessageType(IngenicoPredefinedMessageType.TXN_APPROVED);
                break;
            case DECLINED:
                request.setPredefinedMessageType(IngenicoPredefinedMessageType.TXN_DECLINED);
                break;
            case REENTER_PIN:
                request.setPredefinedMessageType(IngenicoPredefinedMessageType.INVALID_PIN_REENTER);
                break;
            // Prompts other than the three above leave the message type unset, yet the request is
            // still sent.
            default:
                // do nothing
                break;
        }

        IngenicoOperation.showPredefinedMessage(wrapper, request, null);

        // Called whatever the prompt was, so the listener always receives the response after the
        // display request.
        listener.onAuthorized(authResponse);
    }

    @Override
    public void onError(IngenicoRbaWrapperError error) {
        this.listener.onError(error);
    }

    @Override
    public void onAuthorizationResponseStarted() {
        // do nothing
    }
}
