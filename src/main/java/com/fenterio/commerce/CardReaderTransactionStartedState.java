/*
 * State for a transaction that has been started on the reader but has not yet reached card
 * interaction. Failures and out-of-order continuation calls, which are completing an EMV or card
 * transaction and selecting an EMV application, are all routed to the implementation's
 * handleErrorBeforeInteraction. The out-of-order calls carry an incorrect-continuation error. A
 * continue request cancels the transaction still waiting to start on the reader, and authorization
 * is refused. All other requests fall back to the transaction-in-progress rules of the parent
 * state.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.CardReaderStateMachine.TransactionAuthorizationListener;
import com.fenterio.commerce.CardReaderStateMachine.TransactionCompletedListener;
import com.fenterio.commerce.CardReaderStateMachine.TransactionFailedListener;
import com.fenterio.commerce.CardReaderStateMachine.TransactionStateListener;
import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLEmvApplication;

class CardReaderTransactionStartedState extends CardReaderTransactionInProgressState {
    
    /**
     * The cast requires the transaction to be a CardReaderTransaction; any other implementation
     * throws ClassCastException before the reader is called. The caller's failure reason is passed
     * on unchanged.
     */
    @Override
    public void failTransaction(CardReader cardReader,
            ECLCardReaderTransactionInterface transaction, ECCError failureReason,
            TransactionStateListener transactionStateListener) {
        CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)transaction;
        cardReader.getImplementation().handleErrorBeforeInteraction(transactionStateListener, cardReaderTransaction, failureReason);
    }
    
    /**
     * The failure reason is not used; the listener is only told the transaction failed.
     */
    @Override
    public void notifyTransactionFailed(ECCError failureReason,
            TransactionFailedListener transactionFailedListener) {
        transactionFailedListener.failed();
    }
    
    /**
     * Completion is reported without touching the reader or reading the outcome.
     */
    @Override
    public void finishTransaction(CardReader cardReader,
            ECLCardReaderTransactionInterface eclcardReaderTransactionInterface,
            ECLTransactionOutcome outcome,
            TransactionCompletedListener completedListener) {
        completedListener.completed();
    }   
    
    /**
     * Completing an EMV transaction in this state is treated as a wrong next step and handled as
     * an error before interaction; the outcome is not read.
     */
    @Override
    public void completeEmvCardTransaction(CardReader cardReader,
            ECLCardReaderTransactionInterface eclcardReaderTransactionInterface,
            ECLEmvCardTransactionOutcome outcome,
            TransactionStateListener transactionStateListener) {
        CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)eclcardReaderTransactionInterface;
        cardReader.getImplementation().handleErrorBeforeInteraction(transactionStateListener, 
                cardReaderTransaction,new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));

    }

    /**
     * Completing a plain card transaction is handled the same way as the EMV case above, with the
     * same incorrect-continuation error.
     */
    @Override
    public void completeCardTransaction(CardReader cardReader,
            ECLCardReaderTransactionInterface eclcardReaderTransactionInterface,
            ECLCardTransactionOutcome outcome,
            TransactionStateListener transactionStateListener) {
        CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)eclcardReaderTransactionInterface;
        cardReader.getImplementation().handleErrorBeforeInteraction(transactionStateListener, 
                cardReaderTransaction,new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void sendSessionKeys(CardReader cardReader,
            ECLCardReaderTransactionInterface eclcardReaderTransactionInterface,
            java.util.List<ECLSessionKey> sessionKeys,
            TransactionStateListener transactionStateListener) {
        
    }

    
    /**
     * Application selection is also out of order in this state and ends in the same
     * incorrect-continuation error; the chosen application is not used.
     */
    @Override
    public void selectEmvApplication(CardReader cardReader,
            ECLCardReaderTransactionInterface eclcardReaderTransactionInterface,
            ECLEmvApplication eclEmvApplication,
            TransactionStateListener transactionStateListener) {
        CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)eclcardReaderTransactionInterface;
        cardReader.getImplementation().handleErrorBeforeInteraction(transactionStateListener, 
                cardReaderTransaction,new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    /**
     * Whatever continueFlag holds, the transaction waiting for start on the reader is cancelled.
     */
    @Override
    public void continueTransactionWithFlag(CardReader cardReader,
            ECLCardReaderTransactionInterface eclcardReaderTransactionInterface,
                TransactionStateListener transactionStateListener, boolean continueFlag) {
        CardReaderTransaction cardReaderTransaction = (CardReaderTransaction)eclcardReaderTransactionInterface;
        cardReader.getImplementation().cancelTransactionWaitingForStartOnCardReader(transactionStateListener, cardReaderTransaction);
    }

    /**
     * Authorization is refused in this state, and the outcome is not read.
     */
    @Override
    public void startTransactionAuthorization(CardReader cardReader,
            TransactionAuthorizationListener authorizationListener,
            ECLCardReaderTransactionInterface transactionInterface,
            ECLTransactionOutcome outcome)
    {
        authorizationListener.disallow();
    }
}
