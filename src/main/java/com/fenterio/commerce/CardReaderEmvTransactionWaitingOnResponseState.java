/*
 * Handles the commands that arrive while an EMV card transaction waits for its outcome through
 * completeEmvCardTransaction, on top of the in-progress transaction state. Each override either
 * answers the state-machine listener directly or casts the transaction token to
 * CardReaderTransaction and forwards it to reader.getImplementation(). EMV outcomes, errors,
 * application choices and cancels go to their matching implementation handlers. A magnetic stripe
 * outcome is turned into an incorrect-continuation error, a disconnect is answered with
 * disconnectAfterEmvResponse, and authorization is refused.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLEmvApplication;

import java.util.List;

/**
 * EMV transaction waiting for outcome state. The transaction is waiting for the completeEmvCardTransaction.
 */
class CardReaderEmvTransactionWaitingOnResponseState extends CardReaderTransactionInProgressState {
    /** {@inheritDoc} */
    @Override
    public void startDisconnected(CardReader reader, CardReaderStateMachine.DisconnectedStateListener listener) {
        // Instead of reporting disconnected, the listener is told that the disconnect applies
        // after the EMV response, because this state still has an outcome pending.
        listener.disconnectAfterEmvResponse();
    }

    /** {@inheritDoc} */
    @Override
    public void failTransaction(CardReader reader, ECLCardReaderTransactionInterface transactionToken, ECCError error, CardReaderStateMachine.TransactionStateListener listener) {
        // The listener hears that the outcome is being handled before the error is routed, the
        // same order completeEmvCardTransaction uses.
        listener.handlingEmvTransactionOutcome();
        // The cast requires every token passed in to be a CardReaderTransaction; any other
        // implementation throws ClassCastException here.
        CardReaderTransaction transaction = (CardReaderTransaction) transactionToken;
        // Only ECLCommerceError carries a code, so any other ECCError goes straight to the generic
        // outcome-error handler in the else branch.
        if(error instanceof ECLCommerceError) {
            switch (((ECLCommerceError) error).getCode()) {
                // For example, an error coded ECLTransportCommunicationFailure goes to the
                // transport handler, and every other code falls to
                // handleEmvTransactionOutcomeError.
                case ECLTransportCommunicationFailure:
                    reader.getImplementation().handleEmvTransactionTransportCommunicationError(listener, transaction, error);
                    break;
                default:
                    reader.getImplementation().handleEmvTransactionOutcomeError(listener, transaction, error);
            }
        } else {
            reader.getImplementation().handleEmvTransactionOutcomeError(listener, transaction, error);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void completeEmvCardTransaction(CardReader reader, ECLCardReaderTransactionInterface transactionToken, ECLEmvCardTransactionOutcome emvCardTransactionOutcome, CardReaderStateMachine.TransactionStateListener listener) {
        listener.handlingEmvTransactionOutcome();
        CardReaderTransaction transaction = (CardReaderTransaction) transactionToken;
        reader.getImplementation().handleEmvTransactionOutcome(listener, transaction, emvCardTransactionOutcome);
    }

    /** {@inheritDoc} */
    @Override
    public void completeCardTransaction(CardReader reader, ECLCardReaderTransactionInterface transactionToken, ECLCardTransactionOutcome magStripeCardTransactionOutcome, CardReaderStateMachine.TransactionStateListener listener) {
        CardReaderTransaction transaction = (CardReaderTransaction) transactionToken;
        // A magnetic stripe outcome is the wrong continuation for an EMV transaction, so it is
        // sent down the EMV error path as ECLTransactionIncorrectContinuation, without announcing
        // handlingEmvTransactionOutcome first.
        reader.getImplementation().handleEmvTransactionOutcomeError(listener, transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionIncorrectContinuation));
    }

    /** {@inheritDoc} */
    @Override
    public void selectEmvApplication(CardReader reader, ECLCardReaderTransactionInterface transactionToken, ECLEmvApplication emvApplication, CardReaderStateMachine.TransactionStateListener listener) {
        CardReaderTransaction transaction = (CardReaderTransaction) transactionToken;
        reader.getImplementation().handleEmvApplicationSelection(listener, transaction, emvApplication);
    }

    /** {@inheritDoc} */
    @Override
    public void sendSessionKeys(CardReader reader, ECLCardReaderTransactionInterface transactionToken, List<ECLSessionKey> sessionKeys, CardReaderStateMachine.TransactionStateListener listener) {

    }

    /** {@inheritDoc} */
    @Override
    public void continueTransactionWithFlag(CardReader reader, ECLCardReaderTransactionInterface transactionToken, CardReaderStateMachine.TransactionStateListener listener, boolean forceCancel) {
        // The implementation cancels first, then the listener is told that the cancel happened
        // while waiting; forceCancel reaches both calls unchanged.
        reader.getImplementation().cancelTransactionWaitingOnEmvOutcome(listener, (CardReaderTransaction) transactionToken, forceCancel);
        listener.cancelWhileWaitingForEmvResponse(transactionToken, forceCancel);
    }

    /** {@inheritDoc} */
    @Override
    public void notifyTransactionFailed(ECCError error, CardReaderStateMachine.TransactionFailedListener listener) {
        // A failure notice does not fail the transaction here; the listener is told that an EMV
        // response is still awaited.
        listener.waitingForEmvResponse();
    }

    /** {@inheritDoc} */
    @Override
    public void finishTransaction(CardReader reader, ECLCardReaderTransactionInterface transactionToken, ECLTransactionOutcome transactionOutcome, CardReaderStateMachine.TransactionCompletedListener listener) {
        listener.completed();
    }

    /** {@inheritDoc} */
    @Override
    public void startTransactionAuthorization(CardReader reader, CardReaderStateMachine.TransactionAuthorizationListener listener, ECLCardReaderTransactionInterface transactionToken, ECLTransactionOutcome transactionOutcome) {
        // Authorization cannot start while the EMV outcome is still pending.
        listener.disallow();
    }
}
