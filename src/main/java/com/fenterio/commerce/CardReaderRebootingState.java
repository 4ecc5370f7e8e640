/*
 * Represents a card reader that needs a reboot. Almost every command fails through its listener
 * with a reboot-required error, which one helper builds fresh on each call. Transaction
 * continuations instead report that no transaction is in progress. Disconnect, failure, finish and
 * authorization notices are acknowledged at once. resetState is the only command answered with
 * inProgress, listener attachment and listener-error reports do nothing, and isAvailable returns
 * false.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLMoney;

import java.util.EnumSet;
import java.util.List;

/**
 * Holds no fields, so all context arrives through each method's arguments.
 */
class CardReaderRebootingState implements CardReaderStateMachineCommands {

    /**
     * Builds a new error object on every call rather than sharing one instance. The standalone
     * transaction state instead passes static shared errors.
     */
    private ECCError rebootRequiredError() {
        return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderRebootRequired);
    }

    @Override
    public void enterState(CardReader cardReader, CardReaderStateMachine.StateListener listener) {
        // Entry is refused, and the cardReader argument is never consulted.
        listener.failed(rebootRequiredError());
    }

    @Override
    public void startDisconnected(CardReader cardReader, CardReaderStateMachine.DisconnectedStateListener disconnectedStateListener) {
        // Disconnect succeeds at once and is reported straight to the listener without touching
        // the implementation.
        disconnectedStateListener.disconnected();
    }

    @Override
    public void cancelState(CardReader cardReader, CardReaderStateMachine.StateListener listener) {
        // Cancel, suspend and flag entry below all fail with the same reboot-required error.
        listener.failed(rebootRequiredError());
    }

    @Override
    public void suspendState(CardReader cardReader, CardReaderStateMachine.StateListener listener) {
        listener.failed(rebootRequiredError());
    }

    @Override
    public void enterStateWithFlag(CardReader cardReader, CardReaderStateMachine.StateListener listener, boolean cardReaderConnected) {
        listener.failed(rebootRequiredError());
    }

    @Override
    public void startTransaction2(CardReader cardReader, CardReaderStateMachine.TransactionStateListener listener, ECLCardReaderTransactionDetails transactionDetails) {
        // A new transaction gets the reboot error, while continuations of an existing one get the
        // no-transaction error used below.
        listener.failed(rebootRequiredError());
    }

    @Override
    public void failTransaction(CardReader cardReader, ECLCardReaderTransactionInterface onNewState, ECCError error, CardReaderStateMachine.TransactionStateListener transactionStateListener) {
        // Continuation calls fail with ECLTransactionNoneInProgress, and the error passed in is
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
        // Unlike the mag-stripe waiting state, which silently drops session keys, this state
        // reports a failure.
        transactionStateListener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    @Override
    public void continueTransactionWithFlag(CardReader cardReader, ECLCardReaderTransactionInterface onNewState, CardReaderStateMachine.TransactionStateListener transactionStateListener, boolean outComeAllowed) {
        transactionStateListener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    @Override
    public void notifyTransactionFailed(ECCError error, CardReaderStateMachine.TransactionFailedListener transactionFailedListener) {
        // Failure notices are acknowledged, not rejected, even though continuations are refused.
        transactionFailedListener.failed();
    }

    @Override
    public void finishTransaction(CardReader cardReader, ECLCardReaderTransactionInterface onNewState, ECLTransactionOutcome transactionOutcome, CardReaderStateMachine.TransactionCompletedListener transactionCompletedListener) {
        // Completion is acknowledged without checking the outcome.
        transactionCompletedListener.completed();
    }

    @Override
    public void startRetrieveCardData(CardReader cardReader, CardReaderStateMachine.RetrieveCardDataStateListener listener, EnumSet<ECLCardEntryType> requestedCardEntryTypes) {
        // Card-data, PIN, signature, amount-confirmation and form requests all fail with the
        // reboot-required error.
        listener.failed(rebootRequiredError());
    }

    @Override
    public void startRetrievePin(CardReader cardReader, CardReaderStateMachine.RetrievePinStateListener listener, ECLMagStripeCardData cardData) {
        listener.failed(rebootRequiredError());
    }

    @Override
    public void startRetrieveSignature(CardReader cardReader, CardReaderStateMachine.RetrieveSignatureStateListener listener) {
        listener.failed(rebootRequiredError());
    }

    @Override
    public void startConfirmAmount(CardReader cardReader, CardReaderStateMachine.ConfirmAmountStateListener listener, ECLMoney amount, ECLTransactionType transactionType) {
        listener.failed(rebootRequiredError());
    }

    @Override
    public void enterStateWithForm(CardReader cardReader, CardReaderStateMachine.StateListener listener, ECLCardReaderInterface.Form form) {
        listener.failed(rebootRequiredError());
    }

    @Override
    public void startUpdateKeys(CardReader cardReader, CardReaderStateMachine.UpdateKeysStateListener updateKeysStateListener, List<ECLPublicKeyData> keyList, String signature) {
        // Key updates are refused before the key list or signature is read.
        updateKeysStateListener.failed(rebootRequiredError());
    }

    @Override
    public void calculateMacValue2(CardReader cardReader, ECLMacValueData.MacType macType, ECCSensitiveData input, boolean isEMVTransaction, CardReaderStateMachine.CalculateMacValueStateListener listener) {
        // MAC calculation and validation below are both refused, whatever MAC type or input is
        // given.
        listener.failed(rebootRequiredError());
    }

    @Override
    public void validateMacValue2(CardReader cardReader, ECLMacValueData.MacType macType, ECCSensitiveData input, boolean isEMVTransaction, ECCSensitiveData signature, CardReaderStateMachine.ValidateMacValueStateListener listener) {
        listener.failed(rebootRequiredError());
    }

    @Override
    public void loadSessionKeys2(CardReader cardReader, List<ECLSessionKey> sessionKeys, CardReaderStateMachine.LoadSessionKeysStateListener listener) {
        // Loading session keys outside a transaction is refused too.
        listener.failed(rebootRequiredError());
    }

    @Override
    public void resumeState(CardReader cardReader, CardReaderStateMachine.StateListener listener) {
        // Resume fails, unlike resetState.
        listener.failed(rebootRequiredError());
    }

    @Override
    public void resetState(CardReader cardReader, CardReaderStateMachine.StateListener listener) {
        // The only command answered with inProgress; nothing is started on the implementation from
        // this method.
        listener.inProgress();
    }

    @Override
    public void startTransactionAuthorization(CardReader cardReader, CardReaderStateMachine.TransactionAuthorizationListener transactionAuthorizationListener, ECLCardReaderTransactionInterface transaction, ECLTransactionOutcome transactionOutcome) {
        // Authorization is allowed unconditionally.
        transactionAuthorizationListener.allow();
    }

    @Override
    public void closeState(CardReader cardReader, CardReaderStateMachine.StateListener listener) {
        // Closing is refused.
        listener.failed(rebootRequiredError());
    }

    @Override
    public void startDeviceStatus(CardReader cardReader, CardReaderStateMachine.DeviceStatusStateListener listener) {
        // Device status is refused, whereas the resetting state starts a status refresh.
        listener.failed(rebootRequiredError());
    }

    /**
     * Attaching a listener does nothing here; nothing is stored or notified.
     */
    @Override
    public void attachReaderListener(CardReader cardReader, ECLCardReaderListener cardReaderListener) {
    }

    /**
     * Listener errors are neither stored nor reported in this state.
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
