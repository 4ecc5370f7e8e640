/*
 * Represents a card reader in the middle of a reset. Most commands fail with an is-resetting
 * error, and transaction continuations report that no transaction is in progress. Only two
 * commands call into the implementation: resetState and startDeviceStatus first call
 * listener.started() and then pass the same listener to reboot or refreshStatus. resumeState only
 * reports inProgress. Disconnect, failure, finish and authorization are acknowledged at once,
 * listener attachment does nothing, and isAvailable returns false.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLMoney;

import java.util.EnumSet;
import java.util.List;

/**
 * Holds no fields; each command depends only on its arguments.
 */
class CardReaderResettingState implements CardReaderStateMachineCommands {

    /**
     * Builds a new error object on every call.
     */
    private ECCError resettingError() {
        return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderIsResetting);
    }

    @Override
    public void enterState(CardReader cardReader, CardReaderStateMachine.StateListener listener) {
        // Entering a state is refused while the reset runs.
        listener.failed(resettingError());
    }

    @Override
    public void startDisconnected(CardReader cardReader, CardReaderStateMachine.DisconnectedStateListener disconnectedStateListener) {
        // Disconnect is reported immediately without calling the implementation.
        disconnectedStateListener.disconnected();
    }

    @Override
    public void cancelState(CardReader cardReader, CardReaderStateMachine.StateListener listener) {
        // Cancel, suspend and flag entry below all fail with the is-resetting error.
        listener.failed(resettingError());
    }

    @Override
    public void suspendState(CardReader cardReader, CardReaderStateMachine.StateListener listener) {
        listener.failed(resettingError());
    }

    @Override
    public void enterStateWithFlag(CardReader cardReader, CardReaderStateMachine.StateListener listener, boolean cardReaderConnected) {
        listener.failed(resettingError());
    }

    @Override
    public void startTransaction2(CardReader cardReader, CardReaderStateMachine.TransactionStateListener listener, ECLCardReaderTransactionDetails transactionDetails) {
        // A new transaction gets the is-resetting error, not the no-transaction error that
        // continuations get.
        listener.failed(resettingError());
    }

    @Override
    public void failTransaction(CardReader cardReader, ECLCardReaderTransactionInterface onNewState, ECCError error, CardReaderStateMachine.TransactionStateListener transactionStateListener) {
        // Continuation calls fail with ECLTransactionNoneInProgress; the error passed in is
        // ignored.
        transactionStateListener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    @Override
    public void completeEmvCardTransaction(CardReader cardReader, ECLCardReaderTransactionInterface onNewState, ECLEmvCardTransactionOutcome outcome, CardReaderStateMachine.TransactionStateListener transactionStateListener) {
        transactionStateListener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    @Override
    public void completeCardTransaction(CardReader cardReader, ECLCardReaderTransactionInterface onNewState, ECLCardTransactionOutcome outcome, CardReaderStateMachine.TransactionStateListener transactionStateListener) {
        transactionStateListener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    @Override
    public void selectEmvApplication(CardReader cardReader, ECLCardReaderTransactionInterface onNewState, ECLEmvApplication emvApplication, CardReaderStateMachine.TransactionStateListener transactionStateListener) {
        transactionStateListener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    @Override
    public void sendSessionKeys(CardReader cardReader, ECLCardReaderTransactionInterface onNewState, List<ECLSessionKey> sessionKeys, CardReaderStateMachine.TransactionStateListener transactionStateListener) {
        // Session keys are refused through the listener rather than dropped.
        transactionStateListener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    @Override
    public void continueTransactionWithFlag(CardReader cardReader, ECLCardReaderTransactionInterface onNewState, CardReaderStateMachine.TransactionStateListener transactionStateListener, boolean outComeAllowed) {
        transactionStateListener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    @Override
    public void notifyTransactionFailed(ECCError error, CardReaderStateMachine.TransactionFailedListener transactionFailedListener) {
        // Failure and completion notices are acknowledged without checking their arguments.
        transactionFailedListener.failed();
    }

    @Override
    public void finishTransaction(CardReader cardReader, ECLCardReaderTransactionInterface onNewState, ECLTransactionOutcome transactionOutcome, CardReaderStateMachine.TransactionCompletedListener transactionCompletedListener) {
        transactionCompletedListener.completed();
    }

    @Override
    public void startRetrieveCardData(CardReader cardReader, CardReaderStateMachine.RetrieveCardDataStateListener listener, EnumSet<ECLCardEntryType> requestedCardEntryTypes) {
        // Card-data, PIN, signature, amount-confirmation and form requests all fail with the
        // is-resetting error.
        listener.failed(resettingError());
    }

    @Override
    public void startRetrievePin(CardReader cardReader, CardReaderStateMachine.RetrievePinStateListener listener, ECLMagStripeCardData cardData) {
        listener.failed(resettingError());
    }

    @Override
    public void startRetrieveSignature(CardReader cardReader, CardReaderStateMachine.RetrieveSignatureStateListener listener) {
        listener.failed(resettingError());
    }

    @Override
    public void startConfirmAmount(CardReader cardReader, CardReaderStateMachine.ConfirmAmountStateListener listener, ECLMoney amount, ECLTransactionType transactionType) {
        listener.failed(resettingError());
    }

    @Override
    public void enterStateWithForm(CardReader cardReader, CardReaderStateMachine.StateListener listener, ECLCardReaderInterface.Form form) {
        listener.failed(resettingError());
    }

    @Override
    public void startUpdateKeys(CardReader cardReader, CardReaderStateMachine.UpdateKeysStateListener updateKeysStateListener, List<ECLPublicKeyData> keyList, String signature) {
        // Key updates, MAC calculation and validation, and session-key loading below are all
        // refused.
        updateKeysStateListener.failed(resettingError());
    }

    @Override
    public void calculateMacValue2(CardReader cardReader, ECLMacValueData.MacType macType, ECCSensitiveData input, boolean isEMVTransaction, CardReaderStateMachine.CalculateMacValueStateListener listener) {
        listener.failed(resettingError());
    }

    @Override
    public void validateMacValue2(CardReader cardReader, ECLMacValueData.MacType macType, ECCSensitiveData input, boolean isEMVTransaction, ECCSensitiveData signature, CardReaderStateMachine.ValidateMacValueStateListener listener) {
        listener.failed(resettingError());
    }

    @Override
    public void loadSessionKeys2(CardReader cardReader, List<ECLSessionKey> sessionKeys, CardReaderStateMachine.LoadSessionKeysStateListener listener) {
        listener.failed(resettingError());
    }

    @Override
    public void resumeState(CardReader cardReader, CardReaderStateMachine.StateListener listener) {
        // Resume reports inProgress and starts nothing, since a reset is already under way.
        listener.inProgress();
    }

    @Override
    public void resetState(CardReader cardReader, CardReaderStateMachine.StateListener listener) {
        // started() must come before handing the listener to reboot; if the implementation
        // finished synchronously, swapping the order would report completion before start.
        listener.started();
        // Reset escalates to a reboot; the implementation owns the listener from here and reports
        // how the reboot ends.
        cardReader.getImplementation().reboot(listener);
    }

    @Override
    public void startTransactionAuthorization(CardReader cardReader, CardReaderStateMachine.TransactionAuthorizationListener transactionAuthorizationListener, ECLCardReaderTransactionInterface transaction, ECLTransactionOutcome transactionOutcome) {
        // Authorization is allowed unconditionally.
        transactionAuthorizationListener.allow();
    }

    @Override
    public void closeState(CardReader cardReader, CardReaderStateMachine.StateListener listener) {
        // Closing is refused.
        listener.failed(resettingError());
    }

    @Override
    public void startDeviceStatus(CardReader cardReader, CardReaderStateMachine.DeviceStatusStateListener listener) {
        // Device status still works while resetting: the same started-then-delegate order as
        // resetState, with refreshStatus reporting to the listener.
        listener.started();
        cardReader.getImplementation().refreshStatus(listener);
    }

    /**
     * Attaching a listener does nothing here.
     */
    @Override
    public void attachReaderListener(CardReader cardReader, ECLCardReaderListener cardReaderListener) {
    }

    /**
     * Listener errors are not reported in this state.
     */
    @Override
    public void reportReaderListenerError(CardReader cardReader, ECLCardReaderListener cardReaderListener, ECCError error) {
    }

    @Override
    public boolean isAvailable() {
        // Always false in this state.
        return false;
    }
}
