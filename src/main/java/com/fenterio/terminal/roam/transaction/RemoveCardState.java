/*
 * Waits for the card to leave the reader: on entry it asks the CardStatusProvider for the inserted
 * status and calls the removal callback at once if the card is not inserted.
 */
package com.fenterio.terminal.roam.transaction;

import com.fenterio.terminal.roam.IngenicoEmvCardInsertedStatus;
import com.fenterio.terminal.roam.operation.RuaOperation;
import com.fenterio.terminal.roam.CardStatusProvider;

public class RemoveCardState extends TransactionState {

    private RuaOperation requestSender = new RuaOperation(getResponseHandler(),
            getConfiguration(), getConnectivityHelper());

    public interface RemoveCardCallback {
        void onCardRemoved();
    }

    private RemoveCardCallback callback;
    private CardStatusProvider cardStatusProvider;

    public RemoveCardState(CardStatusProvider cardStatusProvider, RemoveCardCallback callback) {
        this.cardStatusProvider = cardStatusProvider;
        this.callback = callback;
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.EMV_TXN_REMOVE_CARD;
    }

    @Override
    public void onEnter() {
        // Any status other than INSERTED counts as removed; while the card is still inserted,
        // entry returns without calling back.
        if (cardStatusProvider.getCardInsertedStatus() != IngenicoEmvCardInsertedStatus.INSERTED) {
            callback.onCardRemoved();
        }
    }
}
