/*
 * Sends the transaction amount to the device. setAmount stores it, start wires the listener and an
 * IngenicoOperation that calls back here, and onEnter sends the raw amount value. An M13 amount
 * message is passed on as onAmountRequested, and the operation's start callback as onPromptShown.
 * SetTxnFinalAmountState reuses all of this and only changes the flow state.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.keys.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.callback.SetAmountCallback;
import com.fenterio.terminal.ingenico.transaction.listener.PromptListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

public class SetTxnAmountState extends TransactionState implements SetAmountCallback {
    private ECLMoney amount = null;
    private PromptListener listener = null;
    private IngenicoOperation rbaApi = null;

    public void start(IngenicoRbaWrapper rbaWrapper, PromptListener listener) {
        this.listener = listener;
        this.rbaApi = new IngenicoOperation(rbaWrapper);
        this.rbaApi.setAmountListener(this);
    }

    public void setAmount(ECLMoney amount) {
        this.amount = amount;
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.SET_TXN_AMOUNT;
    }

    @Override
    public void onEnter() {
        sendAmount();
    }

    @Override
    public void handleMessage(MESSAGE_ID id) {
        if (id == MESSAGE_ID.M13_AMOUNT) {
            listener.onAmountRequested();
        } else {
            logUnhandledMessage(id);
        }
    }

    private void sendAmount() {
        // amount must be set before onEnter, since a null amount fails when getAmount is called.
        rbaApi.setAmount(amount.getAmount());
    }

    @Override
    public void onError(IngenicoRbaWrapperError error) {
        listener.onError(error);
    }

    @Override
    public void onSetAmountStarted() {
        listener.onPromptShown();
    }
}
