/*
 * Reports an already-completed transaction as a failure on every path. isAvailable always answers
 * false. process, failUnavailable and cancelUnavailable each build one ECLCommerceError with code
 * ECLTransactionAlreadyCompleted and pass it, in a single-element list, to the listener's
 * transactionDidFail along with the same transaction and tender. None of the three reads the
 * transaction processor argument, and the handler itself changes nothing.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

import java.util.Arrays;

/**
 * Defines behavior for Completed transactions.
 * 
 */
class AlreadyCompletedTransactionHandler implements TransactionStrategy {

    @Override
    public boolean isAvailable() {
        // Fixed at false whatever the transaction is, so any caller that checks availability sees
        // this strategy as unusable.
        return false;
    }

    @Override
    public void process(AbstractTransaction ecTransaction,
            ECLTenderInterface paymentData,
            ECLTransactionProcessingListener listener,
            BaseTransactionProcessor transactionProcessor) {
        // notify listener with transactionDidFail.
        ECCError error = new ECLCommerceError(
                ECLCommerceError.Codes.ECLTransactionAlreadyCompleted);
        listener.transactionDidFail(ecTransaction, paymentData, Arrays.asList(error));
    }

    @Override
    public void failUnavailable(AbstractTransaction ecTransaction,
            ECLTenderInterface paymentData,
            ECLTransactionProcessingListener listener,
            BaseTransactionProcessor transactionProcessor) {
        // notify listener with transactionDidFail.
        ECCError error = new ECLCommerceError(
                ECLCommerceError.Codes.ECLTransactionAlreadyCompleted);
        listener.transactionDidFail(ecTransaction, paymentData, Arrays.asList(error));
    }

    @Override
    public void cancelUnavailable(AbstractTransaction ecTransaction,
            ECLTenderInterface paymentData,
            ECLTransactionProcessingListener listener,
            BaseTransactionProcessor transactionProcessor) {
        // notify listener with transactionDidFail.
        ECCError error = new ECLCommerceError(
                ECLCommerceError.Codes.ECLTransactionAlreadyCompleted);
        listener.transactionDidFail(ecTransaction, paymentData, Arrays.asList(error));
    }

}
