/*
 * Adjusts the in-progress transaction handling for the point after EMV authorization is confirmed.
 * Continuing the transaction goes to the implementation's cancel-after-authorization path, and
 * finishing reports completed. A disconnect is reported through a dedicated after-confirmation
 * callback, and a new transaction request only reports inProgress. Late card and EMV steps are
 * accepted without any listener callback, and commands not overridden here keep the parent state's
 * handling.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLEmvApplication;

import java.util.List;

// State after the EMV authorization of a transaction has been confirmed.
class CardReaderEmvTransactionAuthorizationConfirmedState extends CardReaderTransactionInProgressState {

    @Override
    public void continueTransactionWithFlag(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface, CardReaderStateMachine.TransactionStateListener listener, boolean emv) {
       // transactionInterface must be a CardReaderTransaction or the cast throws
       // ClassCastException; for either flag value, continuing here hands the transaction to
       // cancelTransactionAfterEmvAuthorization.
       cardReader.getImplementation().cancelTransactionAfterEmvAuthorization(listener, (CardReaderTransaction) transactionInterface);
    }

    @Override
    public void notifyTransactionFailed(ECCError error, CardReaderStateMachine.TransactionFailedListener transactionFailedListener) {
        // The error is not passed on; the listener's failed takes no arguments.
        transactionFailedListener.failed();
    }

    @Override
    public void finishTransaction(CardReader cardReader,
                                  ECLCardReaderTransactionInterface transactionInterface,
                                  ECLTransactionOutcome outcome,
                                  CardReaderStateMachine.TransactionCompletedListener listener) {
        // Finishing reports completed rather than nothingToComplete, because a transaction is
        // present in this state.
        listener.completed();
    }

    @Override
    public void startTransactionAuthorization(CardReader cardReader,
                                              CardReaderStateMachine.TransactionAuthorizationListener transactionAuthorizationListener,
                                              ECLCardReaderTransactionInterface transactionInterface,
                                              ECLTransactionOutcome cardTransactionOutcome) {
        // Authorization is already confirmed, so further authorization requests are ignored.
        transactionAuthorizationListener.ignore();
    }

    @Override
    public void startDisconnected(CardReader cardReader, CardReaderStateMachine.DisconnectedStateListener disconnectedStateListener) {
        // A disconnect here uses disconnectAfterEmvConfirmation instead of the plain disconnected
        // callback.
        disconnectedStateListener.disconnectAfterEmvConfirmation();
    }

    @Override
    public void startTransaction2(CardReader cardReader, CardReaderStateMachine.TransactionStateListener transactionStateListener, ECLCardReaderTransactionDetails cardReaderTransactionDetails) {
        // A second transaction cannot start; the request is answered only with inProgress.
        transactionStateListener.inProgress();
    }

    // The following transaction events are ignored in this state.
    @Override
    public void completeCardTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface, ECLCardTransactionOutcome outcome, CardReaderStateMachine.TransactionStateListener listener) {
    }

    /**
     * As in the other empty overrides around it, the listener gets no callback, so a caller
     * waiting on it receives no reply.
     */
    @Override
    public void completeEmvCardTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface, ECLEmvCardTransactionOutcome outcome, CardReaderStateMachine.TransactionStateListener listener) {
    }

    @Override
    public void sendSessionKeys(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface, List<ECLSessionKey> sessionKeys, CardReaderStateMachine.TransactionStateListener transactionStateListener) {

    }

    @Override
    public void selectEmvApplication(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface, ECLEmvApplication application, CardReaderStateMachine.TransactionStateListener listener) {

    }

    @Override
    public void failTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface, ECCError error, CardReaderStateMachine.TransactionStateListener listener) {
    }
}
