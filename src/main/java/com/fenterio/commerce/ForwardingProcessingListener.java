/*
 * Wraps a caller's listener so that the end of a transaction also restores the processor. Each of
 * the three terminal callbacks (complete, cancel, fail) first runs finishTransaction, which
 * installs the failed state on the transaction and calls resetStrategy on the processor. Only
 * after that does it forward to the delegate, so the delegate sees the transaction and processor
 * already updated. The remaining callbacks pass straight through unchanged.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLConnectionMethod;

import java.util.List;

/**
 *
 * Forwards all listener callbacks to a delegate. When a transaction completes, is cancelled or fails,
 * the transaction state and the processor strategy are updated before the delegate is called.
 *
 */
class ForwardingProcessingListener extends ECLTransactionProcessingListener {
    /**
     * The caller's listener; every callback here ends with a call to it, with the same arguments
     * it received.
     */
    private ECLTransactionProcessingListener delegate;
    private BaseTransactionProcessor processor;

    ForwardingProcessingListener(ECLTransactionProcessingListener delegate, final BaseTransactionProcessor processor) {
        this.delegate = delegate;
        this.processor = processor;
    }

    /**
     * Shared by all three terminal callbacks, so the same failed state is installed whether the
     * outcome is completion, cancellation or failure, and the processor's strategy is reset
     * exactly once per terminal callback.
     */
    private void finishTransaction(AbstractTransaction transaction) {
        transaction.installFailedState();
        processor.resetStrategy();
    }

    @Override
    public void uponSearchingDevice(ECLConnectionMethod connectionMethod) {
        delegate.uponSearchingDevice(connectionMethod);
    }

    @Override
    public void transactionDidComplete(
            final ECLTransactionInterface abstractTransaction, final ECLTenderInterface abstractTender,
            final ECLTransactionOutcome outcome) {
        // The cast requires the transaction to be an AbstractTransaction; any other
        // ECLTransactionInterface implementation throws ClassCastException here, before the state
        // change and before the delegate is told.
        finishTransaction((AbstractTransaction) abstractTransaction);
        delegate.transactionDidComplete(abstractTransaction, abstractTender, outcome);
    }

    @Override
    public void transactionDidCancel(
            final ECLTransactionInterface abstractTransaction,
            final ECLTenderInterface abstractTender) {
        finishTransaction((AbstractTransaction) abstractTransaction);
        delegate.transactionDidCancel(abstractTransaction, abstractTender);
    }

    @Override
    public void transactionDidFail(
            final ECLTransactionInterface abstractTransaction,
            final ECLTenderInterface abstractTender, final List<ECCError> errors) {
        finishTransaction((AbstractTransaction) abstractTransaction);
        delegate.transactionDidFail(abstractTransaction, abstractTender, errors);
    }

    @Override
    public void shouldProvideInformation(
            final ECLTransactionInterface abstractTransaction, final ECLTenderInterface abstractTender,
            final ECLTransactionRequirementsInterface transactionRequirements,
            final ECLTenderRequirementsInterface tenderRequirements) {
        delegate.shouldProvideInformation(abstractTransaction, abstractTender, transactionRequirements,
                tenderRequirements);
    }

    @Override
    public void shouldSetCardReaderToUse(
            final ECLTransactionInterface abstractTransaction,
            final ECLTenderInterface abstractTender, List<String> connectedCardReaders) {
        delegate.shouldSetCardReaderToUse(abstractTransaction, abstractTender, connectedCardReaders);
    }

    @Override
    public void transactionProgress(
            final ECLTransactionProgress transactionProgress, final ECLTransactionInterface abstractTransaction,
            final ECLTenderInterface abstractTender) {
        delegate.transactionProgress(transactionProgress, abstractTransaction, abstractTender);
    }
}
