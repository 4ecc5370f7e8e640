/*
 * Sends a payment type and the stored amount to the device when entered, using CREDIT in every
 * case. start wires the listener and an IngenicoOperation that reports back here. The operation's
 * start callback is passed to the listener as onTimeout, and errors as onError.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.keys.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.callback.SetPaymentTypeCallback;
import com.fenterio.terminal.ingenico.transaction.listener.TimeoutListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

public class SetTxnPaymentTypeState extends TransactionState implements SetPaymentTypeCallback {
    private TimeoutListener listener = null;
    private IngenicoOperation rbaApi = null;
    private ECLMoney amount = null;

    public void start(IngenicoRbaWrapper rbaWrapper, TimeoutListener listener) {
        this.listener = listener;
        this.rbaApi = new IngenicoOperation(rbaWrapper);
        this.rbaApi.setPaymentAmountListener(this);
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.SET_TXN_PAYMENT_TYPE;
    }

    @Override
    public void onEnter() {
        sendPaymentType();
    }

    /**
     * Overrides the base logging, so every device message in this state is silently dropped.
     */
    @Override
    public void handleMessage(MESSAGE_ID id) {
        // do nothing
    }

    public void setAmount(ECLMoney amount) {
        this.amount = amount;
    }

    private void sendPaymentType() {
        // The amount comes from setAmount, which has to run before onEnter; the type and the false
        // flag are fixed.
        rbaApi.setPaymentType(IngenicoPaymentType.CREDIT, this.amount, false);
    }

    @Override
    public void onError(IngenicoRbaWrapperError error) {
        listener.onError(error);
    }

    @Override
    public void onSetPaymentTypeStarted() {
        listener.onTimeout();
    }
}
