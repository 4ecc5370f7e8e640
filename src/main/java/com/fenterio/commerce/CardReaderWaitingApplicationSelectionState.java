/*
 * State for a transaction paused while the reader waits for an EMV application to be chosen.
 * selectEmvApplication is the expected continuation and passes the chosen application to the
 * implementation. Failures and the out-of-order completion calls are routed to the
 * implementation's application-selection error handler, the latter with an incorrect-continuation
 * error. A continue request cancels the selection, and authorization is allowed. Other requests
 * follow the transaction-in-progress rules of the parent state.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.CardReaderStateMachine.TransactionAuthorizationListener;
import com.fenterio.commerce.CardReaderStateMachine.TransactionCompletedListener;
import com.fenterio.commerce.CardReaderStateMachine.TransactionFailedListener;
import com.fenterio.commerce.CardReaderStateMachine.TransactionStateListener;
import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLEmvApplication;

class CardReaderWaitingApplicationSelectionState
        extends
        CardReaderTransactionInProgressState {
    
    /**
     * The transaction has to be a CardReaderTransaction or the cast throws before the handler
     * runs; the caller's failure reason is passed through unchanged.
     */
    @Override
    public void failTransaction(CardReader cardReader,
            ECLCardReaderTransactionInterface transaction, ECCError failureReason,
            TransactionStateListener transactionStateListener) {
        CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)transaction;
        cardReader.getImplementation().handleEmvApplicationSelectionError(transactionStateListener, cardReaderTransaction, failureReason);
    }
    
    /**
     * Completing an EMV or plain card transaction before an application is chosen counts as a
     * wrong next step and is handled as a selection error; the outcome is not read.
     */
    @Override
    public void completeEmvCardTransaction(CardReader cardReader,
            ECLCardReaderTransactionInterface eclcardReaderTransactionInterface,
            ECLEmvCardTransactionOutcome outcome,
            TransactionStateListener transactionStateListener) {
        CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)eclcardReaderTransactionInterface;
        cardReader.getImplementation().handleEmvApplicationSelectionError(transactionStateListener, 
                cardReaderTransaction,new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void completeCardTransaction(CardReader cardReader,
            ECLCardReaderTransactionInterface eclcardReaderTransactionInterface,
            ECLCardTransactionOutcome outcome,
            TransactionStateListener transactionStateListener) {
        CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)eclcardReaderTransactionInterface;
        cardReader.getImplementation().handleEmvApplicationSelectionError(transactionStateListener, 
                cardReaderTransaction,new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    /**
     * The only call that moves the selection forward; the chosen application and the same listener
     * go to the implementation.
     */
    @Override
    public void selectEmvApplication(CardReader cardReader,
            ECLCardReaderTransactionInterface eclcardReaderTransactionInterface,
            ECLEmvApplication eclEmvApplication,
            TransactionStateListener transactionStateListener) {
        CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)eclcardReaderTransactionInterface;
        cardReader.getImplementation().handleEmvApplicationSelection(transactionStateListener, cardReaderTransaction, eclEmvApplication);
    }

    @Override
    public void sendSessionKeys(CardReader cardReader,
            ECLCardReaderTransactionInterface eclcardReaderTransactionInterface,
            java.util.List<ECLSessionKey> sessionKeys,
            TransactionStateListener transactionStateListener) {
    }

    /**
     * continueFlag is not read; any continue request cancels the pending application selection.
     */
    @Override
    public void continueTransactionWithFlag(CardReader cardReader,
            ECLCardReaderTransactionInterface eclcardReaderTransactionInterface,
            TransactionStateListener transactionStateListener, boolean continueFlag) {
        cardReader.getImplementation().cancelEmvApplicationSelection(transactionStateListener,
                (CardReaderTransaction)eclcardReaderTransactionInterface);
    }
    
    
    /**
     * Only failed() is called; the reason is not used.
     */
    @Override
    public void notifyTransactionFailed(ECCError failureReason,
            TransactionFailedListener transactionFailedListener) {
        transactionFailedListener.failed();
    }
    
    
    /**
     * Reports completed() without using the outcome or the reader.
     */
    @Override
    public void finishTransaction(CardReader cardReader,
            ECLCardReaderTransactionInterface eclcardReaderTransactionInterface,
            ECLTransactionOutcome outcome,
            TransactionCompletedListener completedListener) {
        completedListener.completed();
    }

    /**
     * Authorization is allowed while waiting for selection, unlike
     * CardReaderTransactionStartedState, which refuses it.
     */
    @Override
    public void startTransactionAuthorization(CardReader cardReader,
            TransactionAuthorizationListener authorizationListener,
            
            ECLCardReaderTransactionInterface transactionInterface,
            ECLTransactionOutcome outcome)
    {
        authorizationListener.allow();
    }
    
}
