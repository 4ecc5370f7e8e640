/*
 * Represents the terminal-capabilities step of an EMV transaction; it sends nothing on entry, logs
 * every response and passes errors from the capabilities response handler to its
 * TerminalCapabilitiesListener.
 */
package com.fenterio.terminal.roam.transaction;

import com.fenterio.terminal.roam.Response;
import com.fenterio.terminal.roam.operation.RuaOperation;
import com.fenterio.terminal.roam.request.callback.CapabilitiesResponseHandler;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.transaction.listener.TerminalCapabilitiesListener;

public class TerminalCapabilitiesState extends TransactionState implements
        CapabilitiesResponseHandler {

    private TerminalCapabilitiesListener listener = null;
    private RuaOperation requestSender = null;

    /**
     * Builds the request sender from the injected response handler, configuration and connectivity
     * helper, so those setters must run before this one, and the listener must be set before any
     * error arrives.
     */
    public void setListener(TerminalCapabilitiesListener listener) {
        this.listener = listener;
        this.requestSender = new RuaOperation(this.getResponseHandler(),
                getConfiguration(), getConnectivityHelper());
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.EMV_TXN_TERMINAL_CAPABILITIES;
    }

    @Override
    public void onEnter() {
    }

    @Override
    public void dispatchResponse(Response response) {
        logUnhandled(response);
    }

    @Override
    public void onCapabilitiesSet() {
    }

    @Override
    public void onError(RuaWrapperError error) {
        listener.onError(error);
    }

    private void clearState() {
    }
}
