package com.fenterio.terminal.ingenico.transaction;

/**
 * Technically, these two flow states do exactly the same thing (explicitly sending amount to terminal) so we can use
 * the same state implementation for these two flow steps.
 */
public class SetTxnFinalAmountState extends SetTxnAmountState {
    /**
     * Only the flow step differs; amount sending and message handling are inherited.
     */
    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.SET_TXN_FINAL_AMOUNT;
    }
}
