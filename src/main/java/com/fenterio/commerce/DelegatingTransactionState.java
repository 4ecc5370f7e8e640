/*
 * Executor used when no other transaction is busy. It hands execute, fail and cancel straight to
 * the transaction's current state object, so the state alone decides the outcome.
 */
package com.fenterio.commerce;

class DelegatingTransactionState implements TransactionExecutor {
    /**
     * Unlike BusyTransactionState, a new request reaches the state's process method, which may
     * start processing or reject it.
     */
    @Override
    public void execute(BaseTransactionProcessor processor, AbstractTransaction transaction, AbstractTender tender, ECLTransactionProcessingListener listener) {
        transaction.getState().process(transaction, tender, listener, processor);
    }

    @Override
    public void fail(BaseTransactionProcessor processor, AbstractTransaction transaction, AbstractTender tender, ECLTransactionProcessingListener listener) {
        transaction.getState().failUnavailable(transaction, tender, listener, processor);
    }

    @Override
    public void cancel(BaseTransactionProcessor processor, AbstractTransaction transaction, AbstractTender tender, ECLTransactionProcessingListener listener) {
        transaction.getState().cancelUnavailable(transaction, tender, listener, processor);
    }
}
