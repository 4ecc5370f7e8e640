/*
 * Transaction state for the online authorisation request. On entry it sends the
 * ONLINE_AUTHORISATION status and then calls onCancelled on the listener within the same call.
 * Errors from the session callback are forwarded to the listener. setListener must come first,
 * because every path uses listener.
 */
package com.fenterio.terminal.roam.transaction;

import com.fenterio.terminal.roam.RuaWrapperStatus;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.operation.RuaOperation;
import com.fenterio.terminal.roam.session.callback.OnlineAuthorisationCallback;
import com.fenterio.terminal.roam.transaction.listener.ReversalRequestListener;

public class OnlineAuthorisationFlow extends TransactionState implements OnlineAuthorisationCallback
{
    private ReversalRequestListener listener = null;
    private RuaOperation requestHandler = null;

    public void setListener(ReversalRequestListener listener)
    {
        this.listener = listener;
        this.requestHandler = new RuaOperation(getResponseHandler(), getConfiguration(), getConnectivityHelper());
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.TXN_AUTH_REQUEST;
    }

    @Override
    public void onEnter() {
        sendAuthorisationRequest();
    }

    /**
     * The status update is sent before onCancelled, so the listener sees ONLINE_AUTHORISATION
     * first.
     */
    private void sendAuthorisationRequest()
    {
        notifyOnlineAuthorisation();
        listener.onCancelled();
    }

    @Override
    public void onError(RuaWrapperError error) {
        listener.onError(error);
    }

    @Override
    public void notifyOnlineAuthorisation()
    {
        listener.onStatusUpdate(RuaWrapperStatus.ONLINE_AUTHORISATION);
    }
}
