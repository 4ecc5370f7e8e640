/*
 * Executor used while another transaction is being processed. Execute rejects the new request at
 * once, and fail and cancel are passed to whatever state the transaction itself is in.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

import java.util.Arrays;

class BusyTransactionState implements TransactionExecutor {
    /**
     * Fails with ECLTransactionOtherTransactionBeingProcessed without touching the transaction's
     * own state.
     */
    @Override
    public void execute(BaseTransactionProcessor processor, AbstractTransaction transaction, AbstractTender tender, ECLTransactionProcessingListener listener) {
        listener.transactionDidFail(transaction, tender, Arrays.asList((ECCError)
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionOtherTransactionBeingProcessed)));
    }

    /**
     * Fail and cancel go to the transaction's current state, so their effect depends on that
     * state, not on this executor.
     */
    @Override
    public void fail(BaseTransactionProcessor processor, AbstractTransaction transaction, AbstractTender tender, ECLTransactionProcessingListener listener) {
        transaction.getState().failUnavailable(transaction, tender, listener, processor);
    }

    @Override
    public void cancel(BaseTransactionProcessor processor, AbstractTransaction transaction, AbstractTender tender, ECLTransactionProcessingListener listener) {
        transaction.getState().cancelUnavailable(transaction, tender, listener, processor);
    }
}
