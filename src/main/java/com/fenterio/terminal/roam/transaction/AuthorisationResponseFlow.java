/*
 * Transaction state that, on entry, passes the stored authorisation response straight to its
 * listener. Errors from the session callback go to the same listener. Responses routed here
 * through dispatchResponse are only logged as unhandled. Call setListener and
 * setAuthorizationResponse before onEnter.
 */
package com.fenterio.terminal.roam.transaction;

import com.fenterio.terminal.roam.Response;
import com.fenterio.terminal.roam.dto.RuaAuthorizationResponse;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.operation.RuaOperation;
import com.fenterio.terminal.roam.session.callback.AuthorisationResponseCallback;
import com.fenterio.terminal.roam.transaction.listener.AuthorizationResponseListener;

public class AuthorisationResponseFlow extends TransactionState implements AuthorisationResponseCallback
{
    private AuthorizationResponseListener listener = null;
    private RuaOperation requestHandler = null;
    private RuaAuthorizationResponse authorisationResponse = null;

    /**
     * Besides storing the listener, this builds a RuaOperation from the inherited response
     * handler, configuration and connectivity helper. Those must therefore already be set on this
     * state. onEnter and onError both use listener, so this must run first.
     */
    public void setListener(AuthorizationResponseListener listener)
    {
        this.listener = listener;
        this.requestHandler = new RuaOperation(getResponseHandler(), getConfiguration(), getConnectivityHelper());
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.TXN_AUTH_RESPONSE;
    }

    @Override
    public void onEnter() {
        sendAuthorisationResult();
    }

    @Override
    public void onFinish()
    {
    }

    @Override
    public void dispatchResponse(Response response) {
        logUnhandled(response);
    }

    /**
     * The value stored here is what onEnter delivers. If this is never called, the listener
     * receives null.
     */
    public void setAuthorizationResponse(RuaAuthorizationResponse authorisationResponse) {
        this.authorisationResponse = authorisationResponse;
    }

    private void sendAuthorisationResult()
    {
        listener.onAuthorizationResponse(authorisationResponse);
    }

    @Override
    public void onError(RuaWrapperError error) {
        listener.onError(error);
    }
}
