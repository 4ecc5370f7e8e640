/*
 * Represents the step that sets the transaction's payment type. It stores an amount and a request
 * sender and forwards errors from the payment-type response handler to its ErrorAndCancelListener.
 * Entering the state sends nothing, and responses are only logged.
 */
package com.fenterio.terminal.roam.transaction;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.roam.Response;
import com.fenterio.terminal.roam.operation.RuaOperation;
import com.fenterio.terminal.roam.request.callback.PaymentTypeResponseHandler;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.transaction.listener.ErrorAndCancelListener;

public class PaymentTypeState extends TransactionState implements
        PaymentTypeResponseHandler {
    private ErrorAndCancelListener listener = null;

    private RuaOperation requestSender = null;

    private ECLMoney amount = null;

    /**
     * Besides storing the listener, this creates the RuaOperation from the injected handler,
     * configuration and connectivity helper, so those must be set beforehand.
     */
    public void setListener(ErrorAndCancelListener listener) {
        this.listener = listener;
        this.requestSender = new RuaOperation(this.getResponseHandler(),
                getConfiguration(), getConnectivityHelper());
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.SET_TXN_PAYMENT_TYPE;
    }

    @Override
    public void onEnter() {
    }

    @Override
    public void dispatchResponse(Response response) {
        logUnhandled(response);
    }

    public void setAmount(ECLMoney amount) {
        this.amount = amount;
    }

    @Override
    public void onPaymentTypeSet() {
    }

    @Override
    public void onError(RuaWrapperError error) {
        listener.onError(error);
    }

    private void clearState() {
    }
}
