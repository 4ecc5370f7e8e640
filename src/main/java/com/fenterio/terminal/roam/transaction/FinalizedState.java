/*
 * Final state of a completed transaction: it cannot be cancelled, reports itself inactive and does
 * nothing on entry.
 */
package com.fenterio.terminal.roam.transaction;

public class FinalizedState extends TransactionState {

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.FINALIZED;
    }

    @Override
    public void onEnter() {
    }

    @Override
    public boolean canCancel() {
        return false;
    }

    @Override
    public boolean isActive() {
        return false;
    }
}
