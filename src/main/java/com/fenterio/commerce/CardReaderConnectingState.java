/*
 * Implements the card reader command set for the phase in which a connection is under way. Each
 * command answers by calling back the listener passed in rather than by returning a value.
 * Commands that need a live reader fail with a not-connected error, and follow-up steps of a
 * transaction fail with a no-transaction error. Disconnect, reboot, status refresh and, where
 * supported, update are passed to the reader's implementation after the listener is told they
 * started. isAvailable reports false.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLMoney;

import java.util.EnumSet;
import java.util.List;

// State while the card reader is being connected.
class CardReaderConnectingState implements CardReaderStateMachineCommands {

    /**
     * Builds a fresh not-connected error on every call for commands that need a connected reader;
     * transaction follow-up steps use the separate ECLTransactionNoneInProgress code instead.
     */
    private ECCError createError() {
        return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderNotConnected);
    }

    @Override
    public void enterState(CardReader cardReader, CardReaderStateMachine.StateListener connectionListener) {
        // Entering again while connecting only reports inProgress and starts nothing, so a
        // repeated connect request does not begin a second connection attempt.
        connectionListener.inProgress();
    }

    @Override
    public void startTransaction2(CardReader cardReader, CardReaderStateMachine.TransactionStateListener transactionStateListener, ECLCardReaderTransactionDetails cardReaderTransactionDetails) {
        // A new transaction cannot begin before the connection completes, so it fails at once with
        // the not-connected error.
        transactionStateListener.failed(createError());
    }

    @Override
    public void selectEmvApplication(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface, ECLEmvApplication emvApplication, CardReaderStateMachine.TransactionStateListener listener) {
        // No transaction can exist in this phase, so this step fails with
        // ECLTransactionNoneInProgress, as do sendSessionKeys, continueTransactionWithFlag,
        // failTransaction and both complete methods below.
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
        // Loading session keys is handled as a reader operation rather than a transaction step, so
        // it gets the not-connected error.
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
        // Finishing is not treated as an error here: the listener is told there is nothing to
        // complete instead of failed.
        listener.nothingToComplete();
    }

    @Override
    public void suspendState(CardReader cardReader, CardReaderStateMachine.StateListener stateListener) {
        // A suspend request abandons the pending connection by asking the implementation to
        // disconnect; started is signalled first, so the listener sees it before any result the
        // implementation reports through the same listener.
        stateListener.started();
        cardReader.getImplementation().disconnect(stateListener);
    }

    @Override
    public void startUpdateKeys(CardReader cardReader, CardReaderStateMachine.UpdateKeysStateListener listener, List<ECLPublicKeyData> publicKeys, String key) {
        listener.failed(createError());
    }

    @Override
    public void enterStateWithFlag(CardReader cardReader, CardReaderStateMachine.StateListener listener, boolean updateDeviceSettings) {
        // An update runs without a connection only if the reader supports updating while
        // disconnected; for example, when canUpdateWhileDisconnected2 returns false, the listener
        // gets the not-connected error and the implementation is not called.
        if (cardReader.canUpdateWhileDisconnected2()) {
            listener.started();
            cardReader.getImplementation().update(listener, updateDeviceSettings);
        } else {
            listener.failed(createError());
        }
    }

    @Override
    public void resumeState(CardReader cardReader, CardReaderStateMachine.StateListener stateListener) {
        // Resume is refused with the not-connected error in this phase.
        stateListener.failed(createError());
    }

    @Override
    public void attachReaderListener(CardReader cardReader,ECLCardReaderListener readerListener){
        // Attaching a listener makes the reader call connectAndInitialize with true instead of
        // calling the listener directly.
        cardReader.connectAndInitialize(true);
    }

    @Override
    public void reportReaderListenerError(CardReader cardReader, ECLCardReaderListener readerListener, ECCError error) {
        // Errors in this phase are reported as connection-or-initialization errors, whereas the
        // disconnected state reports them as update errors.
        readerListener.cardReaderConnectionOrInitializationError(cardReader, error);
    }

    @Override
    public void startDisconnected(CardReader cardReader, CardReaderStateMachine.DisconnectedStateListener disconnectedStateListener) {
        // The disconnected notice is passed straight through.
        disconnectedStateListener.disconnected();
    }

    @Override
    public void resetState(CardReader cardReader, CardReaderStateMachine.StateListener stateListener) {
        stateListener.started();
        // Reboot is allowed mid-connection: started is signalled, then the implementation reboots
        // and reports through the same listener.
        cardReader.getImplementation().reboot(stateListener);
    }

    @Override
    public void cancelState(CardReader cardReader, CardReaderStateMachine.StateListener stateListener) {
        // Cancel does not abort the connection; it only reports inProgress.
        stateListener.inProgress();
    }

    @Override
    public void notifyTransactionFailed(ECCError error, CardReaderStateMachine.TransactionFailedListener transactionFailedListener) {
        // The error argument is not forwarded; the listener's failed takes no arguments.
        transactionFailedListener.failed();
    }

    @Override
    public void startRetrieveCardData(CardReader cardReader, CardReaderStateMachine.RetrieveCardDataStateListener retrieveCardDataStateListener, EnumSet<ECLCardEntryType> cardEntryTypeSet) {
        // Card data, PIN, signature, amount confirmation, key updates, forms, close and MAC
        // calculation or validation all fail with the not-connected error.
        retrieveCardDataStateListener.failed(createError());
    }

    @Override
    public void startRetrievePin(CardReader cardReader, CardReaderStateMachine.RetrievePinStateListener retrieveCardDataStateListener, ECLMagStripeCardData cardData) {
        retrieveCardDataStateListener.failed(createError());
    }

    @Override
    public void startTransactionAuthorization(CardReader cardReader, CardReaderStateMachine.TransactionAuthorizationListener transactionAuthorizationListener,
                                              ECLCardReaderTransactionInterface transactionInterface, ECLTransactionOutcome outcome) {
        // Authorization requests are answered with ignore rather than failed, since no transaction
        // exists to authorize.
        transactionAuthorizationListener.ignore();
    }

    @Override
    public void startRetrieveSignature(CardReader cardReader, CardReaderStateMachine.RetrieveSignatureStateListener retrieveSignatureStateListener) {
        retrieveSignatureStateListener.failed(createError());
    }

    @Override
    public void startDeviceStatus(CardReader cardReader, CardReaderStateMachine.DeviceStatusStateListener deviceStatusStateListener) {
        deviceStatusStateListener.started();
        // A status refresh does not wait for the connection to finish; it is started and handed to
        // the implementation with the same listener.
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
        // Reports the reader as not usable while the connection is still pending.
        return false;
    }
}
