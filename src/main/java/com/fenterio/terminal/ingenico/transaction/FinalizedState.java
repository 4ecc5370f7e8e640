/*
 * Terminal state of a transaction. On entry it returns the card reader to ready-to-start mode
 * unless a card is still inserted, and it reports itself as neither ready nor retryable,
 * overriding the base defaults of true.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoCardStatus;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.keys.IngenicoOperation;
import com.fenterio.terminal.ingenico.util.CardStatusHolder;

/**
 * Default implementation when the transaction has ended its execution.
 */
public class FinalizedState extends TransactionState {
    private final IngenicoRbaWrapper wrapper;

    public FinalizedState(IngenicoRbaWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.FINALIZED;
    }

    @Override
    public void onEnter() {
        // Only an INSERTED status skips the reset; any other status resets the reader.
        if (CardStatusHolder.getCurrentCardStatus() != IngenicoCardStatus.INSERTED) {
            IngenicoOperation.putCardReaderInReadyToStartMode(this.wrapper);
        }
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isRetryable() {
        return false;
    }
}
