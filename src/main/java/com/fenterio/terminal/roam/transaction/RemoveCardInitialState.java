/*
 * Reuses RemoveCardState's entry check and callback, differing only in reporting the initial
 * card-removal flow step.
 */
package com.fenterio.terminal.roam.transaction;

import com.fenterio.terminal.roam.CardStatusProvider;

public class RemoveCardInitialState extends RemoveCardState {

    public RemoveCardInitialState(CardStatusProvider cardStatusProvider, RemoveCardCallback callback) {
        super(cardStatusProvider, callback);
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.EMV_TXN_REMOVE_CARD_INITIALLY;
    }
}
