/*
 * Ends a failed or finished EMV transaction. On entry it asks the reader to stop, unless the error
 * says the device is disconnected or timed out, and then reports either the error or completion to
 * the listener. configure must be called before entry, because it supplies the error, the listener
 * and the request sender.
 */
package com.fenterio.terminal.roam.transaction;

import com.fenterio.terminal.roam.Response;
import com.fenterio.terminal.roam.operation.RuaOperation;
import com.fenterio.terminal.roam.dto.RuaCardReaderTransactionStopRequest;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.transaction.listener.ErrorAndDoneListener;

public class EmvFailedState extends TransactionState {

    private RuaOperation requestSender = null;

    private ErrorAndDoneListener callback = null;

    private RuaWrapperError error = null;
    private boolean succeeded = false;

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.EMV_TXN_FAILED;
    }

    @Override
    public void onEnter() {
        finishTransaction();
    }

    @Override
    public void dispatchResponse(Response response) {
        logUnhandled(response);
    }

    @Override
    public boolean isActive() {
        return false;
    }

    private void finishTransaction() {
        // The reader can only be told to stop when it is still reachable
        if (error.getCode() != RuaWrapperError.Code.DeviceNotConnected && error.getCode() != RuaWrapperError.Code.Timeout) {
            RuaCardReaderTransactionStopRequest request = new RuaCardReaderTransactionStopRequest();
            requestSender.stopCardReaderTransaction(request);
        }
        // For example, a Timeout error with succeeded false skips the stop request and calls
        // onError with that timeout.
        if (!succeeded)
            callback.onError(error);
        else callback.onDone();
    }

    public void configure(ErrorAndDoneListener callback, RuaWrapperError error, boolean succeeded) {
        this.callback = callback;
        this.error = error;
        this.succeeded = succeeded;
        // The sender is built from the injected handler, configuration and connectivity helper, so
        // those setters must run before configure.
        requestSender = new RuaOperation(getResponseHandler(),
                getConfiguration(), getConnectivityHelper());
    }
}
