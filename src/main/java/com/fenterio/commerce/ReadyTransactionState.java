/*
 * State in which a transaction is available and can be cancelled. Cancel goes to the processor's
 * cancelProcessing through a forwarding listener, while the other behaviour comes from
 * BaseTransactionState.
 */
package com.fenterio.commerce;

class ReadyTransactionState extends BaseTransactionState {

    @Override
    public void cancelUnavailable(AbstractTransaction transaction, ECLTenderInterface tender, ECLTransactionProcessingListener listener, BaseTransactionProcessor processor) {
        // The forwarding listener lets the processor observe the cancel result as well as the
        // caller's listener.
        ForwardingProcessingListener forwardingProcessingListener = new ForwardingProcessingListener(listener, processor);
        processor.cancelProcessing(transaction, (AbstractTender)tender, forwardingProcessingListener);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

}
