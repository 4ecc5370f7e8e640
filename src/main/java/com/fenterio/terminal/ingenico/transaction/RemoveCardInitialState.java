/*
 * Same card-removal wait as RemoveCardState, reported under its own flow state,
 * EMV_TXN_REMOVE_CARD_INITIALLY, instead of EMV_TXN_REMOVE_CARD.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;

public class RemoveCardInitialState extends RemoveCardState {

    public RemoveCardInitialState(IngenicoRbaWrapper wrapper, RemoveCardListener listener) {
        super(wrapper, listener);
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.EMV_TXN_REMOVE_CARD_INITIALLY;
    }
}
