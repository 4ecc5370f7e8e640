/*
 * State handler for a reader that is connected but not initialized. Most commands either start a
 * device operation through the reader's implementation or fail the listener at once. Cancelling
 * re-initializes, suspending disconnects, the flagged entry runs an update when the implementation
 * allows it, reset reboots, close pairs, and a status request refreshes device status.
 * Transaction, card-data, PIN, signature, amount, form, key and MAC requests fail with a
 * not-initialized error, while calls about an existing transaction fail with
 * no-transaction-in-progress. Where a device operation starts, started is sent before the
 * implementation call, so the listener hears it before any result.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLMoney;

import java.util.EnumSet;
import java.util.List;

class CardReaderConnectedState implements CardReaderStateMachineCommands {

    /**
     * Builds a new error on each call, so each failure carries its own ECLCommerceError instance.
     */
    private ECCError notInitializedError() {
        return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderNotInitialized);
    }

    @Override
    public void enterState(CardReader cardReader, CardReaderStateMachine.StateListener listener) {
        // Entering this state from itself reports alreadyThere and starts nothing on the device.
        listener.alreadyThere();
    }

    @Override
    public void startDisconnected(CardReader cardReader, CardReaderStateMachine.DisconnectedStateListener listener) {
        // Reports disconnected at once without calling the implementation.
        listener.disconnected();
    }

    @Override
    public void cancelState(CardReader cardReader, CardReaderStateMachine.StateListener listener) {
        // Start reinitializing
        listener.started();
        cardReader.getImplementation().initialize(listener);
    }

    @Override
    public void suspendState(CardReader cardReader, CardReaderStateMachine.StateListener listener) {
        // Start disconnecting
        listener.started();
        cardReader.getImplementation().disconnect(listener);
    }

    @Override
    public void enterStateWithFlag(CardReader cardReader, CardReaderStateMachine.StateListener listener,
                                   boolean required) {
        // Example: if the implementation can update while disconnected, update runs with the
        // required flag passed through; otherwise the listener fails with the not-initialized
        // error and nothing starts.
        if (cardReader.canUpdateWhileDisconnected2()) {
            listener.started();
            cardReader.getImplementation().update(listener, required);
        } else {
            listener.failed(notInitializedError());
        }
    }

    /**
     * Attaching a listener triggers a refresh-only connect through the reader, which goes back
     * through the state machine; the listener itself is not called here.
     */
    @Override
    public void attachReaderListener(CardReader cardReader, ECLCardReaderListener listener) {
        // Reinitialize
        cardReader.connectAndInitialize(true);
    }

    @Override
    public void reportReaderListenerError(CardReader cardReader, ECLCardReaderListener listener, ECCError error) {
        // Sends the error only to this listener, naming this reader as the source.
        listener.cardReaderConnectionOrInitializationError(cardReader, error);
    }

    @Override
    public void startTransaction2(CardReader cardReader, CardReaderStateMachine.TransactionStateListener listener,
                                  ECLCardReaderTransactionDetails transactionDetails) {
        // No transaction can start until the reader has been initialized.
        listener.failed(notInitializedError());
    }

    @Override
    public void failTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface,
                                ECCError error,
                                CardReaderStateMachine.TransactionStateListener listener) {
        // Every handler about an existing transaction, this one and the four that follow, fails
        // with ECLTransactionNoneInProgress because no transaction can exist in this state.
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    @Override
    public void completeEmvCardTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface,
                                           ECLEmvCardTransactionOutcome outcome,
                                           CardReaderStateMachine.TransactionStateListener listener) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    @Override
    public void completeCardTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface,
                                        ECLCardTransactionOutcome outcome,
                                        CardReaderStateMachine.TransactionStateListener listener) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    @Override
    public void selectEmvApplication(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface,
                                     ECLEmvApplication application, CardReaderStateMachine.TransactionStateListener listener) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    @Override
    public void sendSessionKeys(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface,
                                List<ECLSessionKey> sessionKeys,
                                CardReaderStateMachine.TransactionStateListener listener) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    @Override
    public void continueTransactionWithFlag(CardReader cardReader,
                                            ECLCardReaderTransactionInterface transactionInterface,
                                            CardReaderStateMachine.TransactionStateListener listener, boolean success) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    @Override
    public void notifyTransactionFailed(ECCError error, CardReaderStateMachine.TransactionFailedListener listener) {
        // no cleanup necessary
        listener.failed();
    }

    @Override
    public void finishTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface,
                                  ECLTransactionOutcome outcome,
                                  CardReaderStateMachine.TransactionCompletedListener listener) {
        // Answers nothingToComplete instead of failing the listener.
        listener.nothingToComplete();
    }

    @Override
    public void startRetrieveCardData(CardReader cardReader,
                                      CardReaderStateMachine.RetrieveCardDataStateListener listener,
                                      EnumSet<ECLCardEntryType> cardEntryTypes) {
        // Card-data, PIN, signature, amount, form, key and MAC requests all fail the same way,
        // each with a newly built not-initialized error.
        listener.failed(notInitializedError());
    }

    @Override
    public void startRetrievePin(CardReader cardReader, CardReaderStateMachine.RetrievePinStateListener listener,
                                 ECLMagStripeCardData pinBlock) {
        listener.failed(notInitializedError());
    }

    @Override
    public void startRetrieveSignature(CardReader cardReader,
                                       CardReaderStateMachine.RetrieveSignatureStateListener listener) {
        listener.failed(notInitializedError());
    }

    @Override
    public void startConfirmAmount(CardReader cardReader, CardReaderStateMachine.ConfirmAmountStateListener listener,
                                   ECLMoney amount, ECLTransactionType transactionType) {
        listener.failed(notInitializedError());
    }

    @Override
    public void enterStateWithForm(CardReader cardReader, CardReaderStateMachine.StateListener listener,
                                   ECLCardReaderInterface.Form form) {
        listener.failed(notInitializedError());
    }

    @Override
    public void startUpdateKeys(CardReader cardReader, CardReaderStateMachine.UpdateKeysStateListener listener,
                                List<ECLPublicKeyData> keys, String locale) {
        listener.failed(notInitializedError());
    }

    @Override
    public void calculateMacValue2(CardReader cardReader, ECLMacValueData.MacType macType,
                                   ECCSensitiveData keySerialInput, boolean encryptInput,
                                   CardReaderStateMachine.CalculateMacValueStateListener listener) {
        listener.failed(notInitializedError());
    }

    @Override
    public void validateMacValue2(CardReader vp400CardReader, ECLMacValueData.MacType macType,
                                  ECCSensitiveData keySerialNumber,
                                  boolean encryptInput, ECCSensitiveData expectedMacResult,
                                  CardReaderStateMachine.ValidateMacValueStateListener listener) {
        listener.failed(notInitializedError());
    }

    @Override
    public void loadSessionKeys2(CardReader cardReader,
                                 List<ECLSessionKey> sessionKeys,
                                 CardReaderStateMachine.LoadSessionKeysStateListener listener) {
        listener.failed(notInitializedError());
    }

    @Override
    public void resumeState(CardReader cardReader, CardReaderStateMachine.StateListener listener) {
        // Resuming is refused here, whereas cancelState starts re-initialization.
        listener.failed(notInitializedError());
    }

    @Override
    public void resetState(CardReader cardReader, CardReaderStateMachine.StateListener listener) {
        // Reset is carried out as a device reboot, announced with started first.
        listener.started();
        cardReader.getImplementation().reboot(listener);
    }

    /**
     * The authorization request is neither processed nor failed; the listener is told to ignore
     * it.
     */
    @Override
    public void startTransactionAuthorization(CardReader cardReader,
                                              CardReaderStateMachine.TransactionAuthorizationListener listener,
                                              ECLCardReaderTransactionInterface transactionInterface,
                                              ECLTransactionOutcome outcome) {
        // ignore
        listener.ignore();
    }

    @Override
    public void closeState(CardReader cardReader, CardReaderStateMachine.StateListener listener) {
        // Unlike the other device operations here, pairing does not send started first; the
        // implementation drives the listener alone.
        cardReader.getImplementation().pair(listener);
    }

    @Override
    public void startDeviceStatus(CardReader cardReader, CardReaderStateMachine.DeviceStatusStateListener listener) {
        // Status refresh is the one device query allowed before initialization, announced with
        // started first.
        listener.started();
        cardReader.getImplementation().refreshStatus(listener);
    }

    @Override
    public boolean isAvailable() {
        // This state always reports itself as not available.
        return false;
    }

}
