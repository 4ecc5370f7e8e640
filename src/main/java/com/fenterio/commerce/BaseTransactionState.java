/*
 * Default transaction state that rejects a new processing request as already started and ignores
 * cancel requests, only logging them. Its failUnavailable re-validates the transaction through the
 * processor. A valid transaction resumes with continueProcessing, and an invalid one is reported
 * through notifyTransactionFailed. In both cases a ForwardingProcessingListener over the caller's
 * listener and the processor is used.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
  The default behavior for a state.
*/

class BaseTransactionState implements TransactionStrategy {
    private static final Logger LOG = LoggerFactory.getLogger(BaseTransactionState.class);

    /**
     * Any state based on this class that does not override process fails immediately with
     * ECLTransactionAlreadyStarted.
     */
    @Override
    public void process(AbstractTransaction transaction, ECLTenderInterface tender, ECLTransactionProcessingListener listener, BaseTransactionProcessor processor) {
        listener.transactionDidFail(transaction, tender, Arrays.asList((ECCError)new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionAlreadyStarted)));
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void failUnavailable(AbstractTransaction transaction, ECLTenderInterface tender, ECLTransactionProcessingListener listener, BaseTransactionProcessor processor) {

        // Both outcomes below report through the forwarding listener, so the processor sees the
        // result as well as the caller.
        ForwardingProcessingListener forwardingProcessingListener = new ForwardingProcessingListener(listener, processor);

        ECLValidationErrors validationErrors = processor.validateTransaction(transaction, tender);
        // Only a null error counts as valid; validateTransaction is assumed to return a non-null
        // ECLValidationErrors object.
        if (validationErrors.getError() == null) {
            processor.continueProcessing(transaction, (AbstractTender) tender, forwardingProcessingListener);
        }
        else {
            processor.notifyTransactionFailed(transaction, tender, validationErrors, forwardingProcessingListener);
        }
    }

    /**
     * Does nothing beyond logging, so callers get no callback for the cancel.
     */
    @Override
    public void cancelUnavailable(AbstractTransaction transaction, ECLTenderInterface tender, ECLTransactionProcessingListener listener, BaseTransactionProcessor processor) {
        LOG.info("state can't cancel transaction: {}", transaction);
    }
}
