/*
 * Waits for the card to leave the reader. On entry it checks the terminal's EMV status and reports
 * removal at once unless the card is still inserted. Otherwise a later card status event of
 * REMOVED reports it.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.CardStatusResponse;
import com.fenterio.terminal.ingenico.IngenicoCardStatus;
import com.fenterio.terminal.ingenico.IngenicoEmvCardInsertedStatus;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.keys.IngenicoOperation;

public class RemoveCardState extends TransactionState {

    private IngenicoOperation cardStatusHandler;
    private RemoveCardListener listener;

    public RemoveCardState(IngenicoRbaWrapper wrapper, RemoveCardListener listener) {
        cardStatusHandler = new IngenicoOperation(wrapper);
        this.listener = listener;
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.EMV_TXN_REMOVE_CARD;
    }

    @Override
    public void onEnter() {
        // Any inserted status other than INSERTED counts as already removed.
        if (cardStatusHandler
                .getEmvStatus()
                .getCardInsertedStatus() != IngenicoEmvCardInsertedStatus.INSERTED) {
            listener.onCardRemoved();
        }
    }

    @Override
    public void handleCardStatus(CardStatusResponse response) {
        // Other card statuses are ignored, so the state keeps waiting.
        if (response.getCardStatus() == IngenicoCardStatus.REMOVED) {
            listener.onCardRemoved();
        }
    }

    /**
     * Receives the removal signal from either onEnter or handleCardStatus.
     */
    public interface RemoveCardListener {
        void onCardRemoved();
    }
}
