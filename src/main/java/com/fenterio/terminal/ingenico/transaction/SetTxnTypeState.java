/*
 * Sends the transaction type chosen through setTransactionType to the device on entry. start must
 * come first: it wires the listener and an IngenicoOperation that calls back here. An M14 set
 * transaction type message tells the listener onTransactionTypeSet, the operation's start callback
 * is passed on as onRetry, and errors go to onError; other messages are logged.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.keys.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.callback.SetTransactionTypeCallback;
import com.fenterio.terminal.ingenico.transaction.listener.RetryListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

public class SetTxnTypeState extends TransactionState implements SetTransactionTypeCallback {
    private IngenicoTransactionType transactionType = null;
    private RetryListener listener = null;
    private IngenicoOperation rbaApi = null;

    public void start(IngenicoRbaWrapper rbaWrapper, RetryListener listener) {
        this.listener = listener;
        this.rbaApi = new IngenicoOperation(rbaWrapper);
        this.rbaApi.setTransactionTypeListener(this);
    }

    public void setTransactionType(IngenicoTransactionType transactionType) {
        this.transactionType = transactionType;
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.SET_TXN_TYPE;
    }

    @Override
    public void onEnter() {
        sendTransactionType();
    }

    @Override
    public void handleMessage(MESSAGE_ID id) {
        // Only M14 completes this step; the listener hears nothing for other messages.
        if (id == MESSAGE_ID.M14_SET_TXN_TYPE) {
            listener.onTransactionTypeSet();
        } else {
            logUnhandledMessage(id);
        }
    }

    private void sendTransactionType() {
        // A type not set beforehand is sent as null.
        rbaApi.setTransactionType(transactionType);
    }

    @Override
    public void onError(IngenicoRbaWrapperError error) {
        listener.onError(error);
    }

    @Override
    public void onSetTransactionTypeStarted() {
        listener.onRetry();
    }
}
