package com.fenterio.terminal.roam.transaction;

/**
 * Same remove-card handling as RemoveCardState, reported under its own flow state.
 */
public class RemoveCardInitialState extends RemoveCardState {

    public RemoveCardInitialState(RemoveCardCallback callback) {
        super(callback);
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.EMV_TXN_REMOVE_CARD_INITIALLY;
    }
}
