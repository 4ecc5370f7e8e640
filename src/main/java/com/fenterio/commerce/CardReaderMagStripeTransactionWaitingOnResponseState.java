/*
 * State used while a magnetic-stripe transaction waits for its response. It extends the
 * in-progress transaction state and overrides only the transaction callbacks. A plain card outcome
 * goes to the reader implementation's mag-stripe outcome handler. EMV-only continuations are
 * turned into an incorrect-continuation error and sent through the mag-stripe error handler.
 * Disconnect goes through the listener's after-response hook, while failure, finish and
 * authorization notices are acknowledged at once.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLEmvApplication;

import java.util.List;

/**
 * Every command not overridden here keeps the parent in-progress state's behaviour, so only
 * continuation handling differs.
 */
class CardReaderMagStripeTransactionWaitingOnResponseState extends CardReaderTransactionInProgressState {
    @Override
    public void startDisconnected(CardReader cardReader, CardReaderStateMachine.DisconnectedStateListener disconnectedStateListener) {
        // Unlike the rebooting and resetting states, disconnected() is not called directly; the
        // listener's mag-stripe-specific hook is called instead.
        disconnectedStateListener.disconnectAfterMagStripeResponse();
    }

    @Override
    public void failTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECCError error, CardReaderStateMachine.TransactionStateListener transactionStateListener) {
        // The cast assumes each transaction given to this state is a CardReaderTransaction; any
        // other implementation of the interface throws ClassCastException here.
        CardReaderTransaction cardReaderTransaction = (CardReaderTransaction) transaction;

        // The caller's error is passed on unchanged, together with the listener, so the
        // implementation reports the result.
        cardReader.getImplementation().handleMagStripeTransactionOutcomeError(transactionStateListener, cardReaderTransaction, error);
    }

    @Override
    public void completeEmvCardTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLEmvCardTransactionOutcome outcome, CardReaderStateMachine.TransactionStateListener transactionStateListener) {
        CardReaderTransaction cardReaderTransaction = (CardReaderTransaction) transaction;

        // The supplied EMV outcome is ignored; an incorrect-continuation error takes the same
        // error path that failTransaction uses.
        cardReader.getImplementation().handleMagStripeTransactionOutcomeError(transactionStateListener, cardReaderTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    @Override
    public void completeCardTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLCardTransactionOutcome outcome, CardReaderStateMachine.TransactionStateListener transactionStateListener) {
        CardReaderTransaction cardReaderTransaction = (CardReaderTransaction) transaction;

        // Only continuation that forwards the real outcome; the implementation receives the
        // listener to report success or failure.
        cardReader.getImplementation().handleMagStripeTransactionOutcome(transactionStateListener, cardReaderTransaction, outcome);
    }

    @Override
    public void selectEmvApplication(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLEmvApplication application, CardReaderStateMachine.TransactionStateListener transactionStateListener) {
        CardReaderTransaction cardReaderTransaction = (CardReaderTransaction) transaction;

        // Rejected in the same way as completeEmvCardTransaction, with the chosen application
        // ignored.
        cardReader.getImplementation().handleMagStripeTransactionOutcomeError(transactionStateListener, cardReaderTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    /**
     * Empty body: the keys are dropped and the listener is never called, so a caller waiting on it
     * gets no callback.
     */
    @Override
    public void sendSessionKeys(CardReader cardReader, ECLCardReaderTransactionInterface transaction, List<ECLSessionKey> sessionKeys, CardReaderStateMachine.TransactionStateListener transactionStateListener) {
    }

    @Override
    public void continueTransactionWithFlag(CardReader cardReader, ECLCardReaderTransactionInterface transaction, CardReaderStateMachine.TransactionStateListener transactionStateListener, boolean outComeAllowed) {
        CardReaderTransaction cardReaderTransaction = (CardReaderTransaction) transaction;

        // The outcome-allowed flag goes unchanged to the implementation's cancel routine, which
        // takes over the listener.
        cardReader.getImplementation().cancelTransactionWaitingOnMagStripeOutcome(transactionStateListener, cardReaderTransaction, outComeAllowed);
    }

    @Override
    public void notifyTransactionFailed(ECCError error, CardReaderStateMachine.TransactionFailedListener transactionFailedListener) {
        // Acknowledged without looking at the error.
        transactionFailedListener.failed();
    }

    @Override
    public void finishTransaction(CardReader cardReader, ECLCardReaderTransactionInterface onNewState, ECLTransactionOutcome transactionOutcome, CardReaderStateMachine.TransactionCompletedListener transactionCompletedListener) {
        // Completion is acknowledged without inspecting the transaction or its outcome.
        transactionCompletedListener.completed();
    }

    @Override
    public void startTransactionAuthorization(CardReader cardReader, CardReaderStateMachine.TransactionAuthorizationListener transactionAuthorizationListener, ECLCardReaderTransactionInterface transaction, ECLTransactionOutcome transactionOutcome) {
        // Authorization is allowed unconditionally.
        transactionAuthorizationListener.allow();
    }
}
