/*
 * Implements the card reader command set for a reader with no connection. Entering the state
 * starts a connect through the reader's implementation. The commands that do not need a link,
 * namely update when supported and status refresh, are forwarded after the listener is told they
 * started. Other reader operations fail with a not-connected error, transaction follow-ups fail
 * with a no-transaction error, and every reply goes through the listener passed in rather than a
 * return value.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLMoney;

import java.util.EnumSet;
import java.util.List;

class CardReaderDisconnectedState implements CardReaderStateMachineCommands {

    /**
     * Creates a new not-connected error per call for reader operations; it is distinct from the
     * ECLTransactionNoneInProgress code used for transaction steps.
     */
    private ECCError createError() {
        return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderNotConnected);
    }

    @Override
    public void enterState(CardReader cardReader, CardReaderStateMachine.StateListener stateListener ) {
        // Entering starts a connection: started is reported first, then the implementation
        // connects and reports the outcome through the same listener.
        stateListener.started();
        cardReader.getImplementation().connect(stateListener);
    }

    @Override
    public void startTransaction2(CardReader cardReader, CardReaderStateMachine.TransactionStateListener transactionStateListener, ECLCardReaderTransactionDetails cardReaderTransactionDetails) {
        // Transactions need a connected reader, so this fails immediately with not-connected.
        transactionStateListener.failed(createError());
    }

    @Override
    public void selectEmvApplication(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface, ECLEmvApplication emvApplication, CardReaderStateMachine.TransactionStateListener listener) {
        // No transaction can be open while disconnected, so this step fails with
        // ECLTransactionNoneInProgress, as do session keys, continue, fail and both complete
        // methods.
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    @Override
    public void sendSessionKeys(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface, List<ECLSessionKey> sessionKeys, CardReaderStateMachine.TransactionStateListener transactionStateListener) {
        transactionStateListener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    @Override
    public void continueTransactionWithFlag(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface, CardReaderStateMachine.TransactionStateListener listener, boolean faster) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    @Override
    public void failTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface, ECCError eccError, CardReaderStateMachine.TransactionStateListener listener) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    @Override
    public void loadSessionKeys2(CardReader reader, List<ECLSessionKey> sessionKeys, CardReaderStateMachine.LoadSessionKeysStateListener listener) {
        // Loading session keys counts as a reader operation and gets the not-connected error.
        listener.failed(createError());
    }

    @Override
    public void completeCardTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface, ECLCardTransactionOutcome cardTransactionOutcome, CardReaderStateMachine.TransactionStateListener listener) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    @Override
    public void completeEmvCardTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface, ECLEmvCardTransactionOutcome cardTransactionOutcome, CardReaderStateMachine.TransactionStateListener listener) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    @Override
    public void finishTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface, ECLTransactionOutcome outcome, CardReaderStateMachine.TransactionCompletedListener listener) {
        // Finishing is answered with nothingToComplete instead of an error.
        listener.nothingToComplete();
    }

    @Override
    public void suspendState(CardReader cardReader, CardReaderStateMachine.StateListener stateListener) {
        // The reader is already disconnected, so suspend reports alreadyThere and does nothing
        // else.
        stateListener.alreadyThere();
    }

    @Override
    public void startUpdateKeys(CardReader cardReader, CardReaderStateMachine.UpdateKeysStateListener listener, List<ECLPublicKeyData> publicKeys, String key) {
        listener.failed(createError());
    }

    @Override
    public void enterStateWithFlag(CardReader cardReader, CardReaderStateMachine.StateListener listener, boolean updateDeviceSettings) {
        // Updates run without a connection only when the reader reports support for it; otherwise
        // the listener fails with not-connected and the implementation is not touched.
        if (cardReader.canUpdateWhileDisconnected2()) {
            listener.started();
            cardReader.getImplementation().update(listener, updateDeviceSettings);
        } else {
            listener.failed(createError());
        }
    }

    @Override
    public void resumeState(CardReader cardReader, CardReaderStateMachine.StateListener stateListener) {
        // Resume is refused while disconnected.
        stateListener.failed(createError());
    }

    @Override
    public void attachReaderListener(CardReader cardReader,ECLCardReaderListener readerListener){
        // A newly attached listener is told at once that an update succeeded; no reader call is
        // made.
        readerListener.cardReaderUpdateSucceeded(cardReader);
    }

    @Override
    public void reportReaderListenerError(CardReader cardReader, ECLCardReaderListener readerListener, ECCError error) {
        // Errors are delivered as update errors, while the connecting state reports them as
        // connection-or-initialization errors.
        readerListener.cardReaderUpdateError(cardReader, error);
    }

    @Override
    public void startDisconnected(CardReader cardReader, CardReaderStateMachine.DisconnectedStateListener disconnectedStateListener) {
        // The disconnected notice is passed through unchanged.
        disconnectedStateListener.disconnected();
    }

    @Override
    public void resetState(CardReader cardReader, CardReaderStateMachine.StateListener stateListener) {
        // Reset fails here, while the connecting and disconnecting states start a reboot instead.
        stateListener.failed(createError());
    }

    @Override
    public void cancelState(CardReader cardReader, CardReaderStateMachine.StateListener stateListener) {
        // Nothing is in flight to cancel, so cancel fails with not-connected.
        stateListener.failed(createError());
    }

    @Override
    public void notifyTransactionFailed(ECCError error, CardReaderStateMachine.TransactionFailedListener transactionFailedListener) {
        // The error argument is dropped; the listener's failed takes none.
        transactionFailedListener.failed();
    }

    @Override
    public void startRetrieveCardData(CardReader cardReader, CardReaderStateMachine.RetrieveCardDataStateListener retrieveCardDataStateListener, EnumSet<ECLCardEntryType> cardEntryTypeSet) {
        // Card data, PIN, signature, amount confirmation, key updates, forms, close and MAC
        // calculation or validation all fail with not-connected.
        retrieveCardDataStateListener.failed(createError());
    }

    @Override
    public void startRetrievePin(CardReader cardReader, CardReaderStateMachine.RetrievePinStateListener retrieveCardDataStateListener, ECLMagStripeCardData cardData) {
        retrieveCardDataStateListener.failed(createError());
    }

    @Override
    public void startTransactionAuthorization(CardReader cardReader, CardReaderStateMachine.TransactionAuthorizationListener transactionAuthorizationListener,
                                              ECLCardReaderTransactionInterface transactionInterface, ECLTransactionOutcome outcome) {
        // Authorization requests get ignore rather than an error.
        transactionAuthorizationListener.ignore();
    }

    @Override
    public void startRetrieveSignature(CardReader cardReader, CardReaderStateMachine.RetrieveSignatureStateListener retrieveSignatureStateListener) {
        retrieveSignatureStateListener.failed(createError());
    }

    @Override
    public void startDeviceStatus(CardReader cardReader, CardReaderStateMachine.DeviceStatusStateListener deviceStatusStateListener) {
        deviceStatusStateListener.started();
        // A status refresh is allowed without a connection: started is reported, then the
        // implementation refreshes using the same listener.
        cardReader.getImplementation().refreshStatus(deviceStatusStateListener);
    }

    @Override
    public void startConfirmAmount(CardReader cardReader, CardReaderStateMachine.ConfirmAmountStateListener confirmAmountStateListener, ECLMoney amount, ECLTransactionType type) {
        confirmAmountStateListener.failed(createError());
    }

    @Override
    public void enterStateWithForm(CardReader cardReader, CardReaderStateMachine.StateListener listener, ECLCardReaderInterface.Form form) {
        listener.failed(createError());
    }

    @Override
    public void closeState(CardReader cardReader, CardReaderStateMachine.StateListener listener) {
        listener.failed(createError());
    }

    @Override
    public void calculateMacValue2(CardReader cardReader, ECLMacValueData.MacType macType, ECCSensitiveData macData, boolean extended, CardReaderStateMachine.CalculateMacValueStateListener calculateMacValueStateListener) {
        calculateMacValueStateListener.failed(createError());
    }

    @Override
    public void validateMacValue2(CardReader cardReader, ECLMacValueData.MacType macType, ECCSensitiveData macData, boolean extended, ECCSensitiveData macExpected, CardReaderStateMachine.ValidateMacValueStateListener validateMacValueStateListener) {
        validateMacValueStateListener.failed(createError());
    }

    @Override
    public boolean isAvailable() {
        // Not available while disconnected.
        return false;
    }

}
