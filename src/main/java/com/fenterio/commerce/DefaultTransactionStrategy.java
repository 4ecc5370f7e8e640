/*
 * Runs a transaction through a processor and reports the outcome to the caller's listener. process
 * sets the transaction's state from the processor's availability and switches the processor to its
 * alternate strategy. It then validates the transaction and either starts processing or reports
 * the validation error, in both cases through a ForwardingProcessingListener wrapped around the
 * caller's listener. failUnavailable and cancelUnavailable skip that wrapper and the processor,
 * and send the same unavailable error straight to the caller's listener.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

import java.util.Arrays;

/**
 * Default processing strategy for a transaction; this strategy does the actual transaction processing.
 */
class DefaultTransactionStrategy implements TransactionStrategy {

    @Override
    public void process(final AbstractTransaction transaction, final ECLTenderInterface tender,
                        final ECLTransactionProcessingListener listener, final BaseTransactionProcessor processor) {
        if (processor.isAvailable()) {
            transaction.installCompletedState();
        } else {
            transaction.installProcessingState();
        }
        // The switch happens before validation, so both the success path and the error path run
        // with the alternate strategy installed; the forwarding listener's resetStrategy call
        // undoes it when the transaction ends.
        processor.useAlternateStrategy();
   
        final ForwardingProcessingListener forwardingListener = new ForwardingProcessingListener(listener, processor);

        final ECCError error = processor.validateTransaction(transaction, tender).getError();
        if (error == null) {
            processor.startProcessing(transaction, (AbstractTender)tender, forwardingListener);
        } else {
            // The validation error goes through the forwarding listener rather than the caller's
            // listener, so the transaction state change and the strategy reset still happen before
            // the caller hears of the failure.
            forwardingListener.transactionDidFail(transaction, tender, Arrays.asList(error));
        }
    }

    @Override
    public void failUnavailable(final AbstractTransaction transaction, final ECLTenderInterface tender,
                                final ECLTransactionProcessingListener listener, final BaseTransactionProcessor processor){
        listener.transactionDidFail(transaction, tender,
            Arrays.<ECCError>asList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionUnavailable)));
    }

    @Override
    public void cancelUnavailable(final AbstractTransaction transaction, final ECLTenderInterface tender,
                                  final ECLTransactionProcessingListener listener,
                                  final BaseTransactionProcessor processor) {
        listener.transactionDidFail(transaction, tender,
            Arrays.<ECCError>asList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionUnavailable)));
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
