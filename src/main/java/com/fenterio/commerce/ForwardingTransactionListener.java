/*
 * Forwards each of the seven overridden ECLTransactionProcessingListener callbacks straight to the
 * delegate given at construction, with the same arguments and on the calling thread. The delegate
 * is the only state kept. Nothing is logged, filtered, queued or reordered, so the delegate sees
 * exactly the callbacks this object receives, in the same order.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLConnectionMethod;

import java.util.List;

/**
 * <p>A wrapper for ECLTransactionProcessingListener which forwards every
 * callback directly to a delegate listener.</p>
 */
class ForwardingTransactionListener extends ECLTransactionProcessingListener {
    
    /**
     * <p>The ECLTransactionProcessingListener that this class wraps.</p>
     */
    private ECLTransactionProcessingListener    delegate;
    
    // -------------------------------------------------------------------------
    //  CONSTRUCTORS
    // -------------------------------------------------------------------------
    
    /**
     * <p>Creates a forwarding listener.</p>
     *
     * @param aDelegate The target receiving messages from this listener.
     */
    ForwardingTransactionListener(ECLTransactionProcessingListener aDelegate) {
        super();
        // Stored as given with no null check; every callback dereferences it, so it must be
        // non-null before the first callback arrives.
        delegate = aDelegate;
    }
    
    @Override
    public void uponSearchingDevice(ECLConnectionMethod aMethod) {
        // The call is synchronous: the delegate's work finishes before this method returns.
        // LoggingDispatchingListener instead defers the delegate call through a dispatcher.
        delegate.uponSearchingDevice(aMethod);
    }

    @Override
    public void transactionDidComplete(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionOutcome outcome) {
        // Arguments pass through by reference, so the delegate sees the same transaction, tender
        // and outcome objects the caller holds, not copies.
        delegate.transactionDidComplete(transaction, tender, outcome);
    }

    @Override
    public void transactionDidCancel(ECLTransactionInterface transaction, ECLTenderInterface tender) {
        delegate.transactionDidCancel(transaction, tender);
    }

    @Override
    public void transactionDidFail(ECLTransactionInterface transaction, ECLTenderInterface tender, List<ECCError> list) {
        delegate.transactionDidFail(transaction, tender, list);
    }

    @Override
    public void shouldProvideInformation(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionRequirementsInterface transactionRequirements, ECLTenderRequirementsInterface tenderRequirements) {
        delegate.shouldProvideInformation(transaction, tender, transactionRequirements, tenderRequirements);
    }

    @Override
    public void shouldSetCardReaderToUse(ECLTransactionInterface transaction, ECLTenderInterface tender, List<String> list) {
        delegate.shouldSetCardReaderToUse(transaction, tender, list);
    }

    @Override
    public void transactionProgress(ECLTransactionProgress progress, ECLTransactionInterface transaction, ECLTenderInterface tender) {
        delegate.transactionProgress(progress, transaction, tender);
    }
    
}
