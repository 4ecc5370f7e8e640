/*
 * Implements the card reader command set while a disconnect is under way. Nearly every request
 * fails with a disconnecting error, and transaction follow-ups fail with a no-transaction error. A
 * repeated suspend reports inProgress and starts nothing new. Only reboot and status refresh reach
 * the reader's implementation, each after the listener is told it started, and reader listener
 * callbacks are dropped.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLMoney;

import java.util.EnumSet;
import java.util.List;

class CardReaderDisconnectingState implements CardReaderStateMachineCommands {

    private ECCError createError() {
        // Uses the disconnecting code rather than not-connected, so callers can tell a link that
        // is going away from one that is absent; a new instance is made per call.
        return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderDisconnecting);
    }

    @Override
    public void enterState(CardReader cardReader, CardReaderStateMachine.StateListener stateListener) {
        // Connecting is refused while the disconnect runs, so entering fails with the
        // disconnecting error.
        stateListener.failed(createError());
    }

    @Override
    public void startTransaction2(CardReader cardReader, CardReaderStateMachine.TransactionStateListener transactionStateListener, ECLCardReaderTransactionDetails cardReaderTransactionDetails) {
        // New transactions fail with the disconnecting error.
        transactionStateListener.failed(createError());
    }

    @Override
    public void selectEmvApplication(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface, ECLEmvApplication emvApplication, CardReaderStateMachine.TransactionStateListener listener) {
        // This state holds no transaction, so this step fails with ECLTransactionNoneInProgress,
        // as do session keys, continue, fail and both complete methods.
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
        // Session key loading fails with the disconnecting error.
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
        // Finishing answers nothingToComplete, not an error.
        listener.nothingToComplete();
    }

    @Override
    public void suspendState(CardReader cardReader, CardReaderStateMachine.StateListener stateListener) {
        // A suspend while already disconnecting reports inProgress and starts nothing new.
        stateListener.inProgress();
    }

    @Override
    public void startUpdateKeys(CardReader cardReader, CardReaderStateMachine.UpdateKeysStateListener listener, List<ECLPublicKeyData> publicKeys, String cardReaderModelTypeName) {
        // Key updates fail with the disconnecting error.
        listener.failed(createError());
    }

    @Override
    public void enterStateWithFlag(CardReader cardReader, CardReaderStateMachine.StateListener stateListener, boolean bool) {
        // Unlike the connecting and disconnected states, no canUpdateWhileDisconnected2 check is
        // made: the update is refused here whatever the reader supports.
        stateListener.failed(createError());
    }

    @Override
    public void resumeState(CardReader cardReader, CardReaderStateMachine.StateListener stateListener) {
        // Resume is refused with the disconnecting error.
        stateListener.failed(createError());
    }

    // Reader listener events are ignored while disconnecting.
    @Override
    public void attachReaderListener(CardReader cardReader,ECLCardReaderListener readerListener){}

    /**
     * Errors are dropped too, so the reader listener gets no callback of any kind in this state.
     */
    @Override
    public void reportReaderListenerError(CardReader cardReader, ECLCardReaderListener readerListener, ECCError error) {}

    @Override
    public void startDisconnected(CardReader cardReader, CardReaderStateMachine.DisconnectedStateListener disconnectedStateListener) {
        // The disconnected notice is passed through.
        disconnectedStateListener.disconnected();
    }

    @Override
    public void resetState(CardReader cardReader, CardReaderStateMachine.StateListener stateListener) {
        // Reboot is still allowed mid-disconnect: started is signalled, then the implementation
        // reboots and reports through the same listener.
        stateListener.started();
        cardReader.getImplementation().reboot(stateListener);
    }

    @Override
    public void cancelState(CardReader cardReader, CardReaderStateMachine.StateListener stateListener) {
        // A disconnect in progress cannot be cancelled; cancel fails with the disconnecting error.
        stateListener.failed(createError());
    }

    @Override
    public void notifyTransactionFailed(ECCError error, CardReaderStateMachine.TransactionFailedListener transactionFailedListener) {
        // Ignores the error and signals failed with no arguments.
        transactionFailedListener.failed();
    }

    @Override
    public void startRetrieveCardData(CardReader cardReader, CardReaderStateMachine.RetrieveCardDataStateListener retrieveCardDataStateListener, EnumSet<ECLCardEntryType> cardEntryTypeSet) {
        // Card data, PIN, signature, amount confirmation, forms, close and MAC operations all fail
        // with the disconnecting error.
        retrieveCardDataStateListener.failed(createError());
    }

    @Override
    public void startRetrievePin(CardReader cardReader, CardReaderStateMachine.RetrievePinStateListener retrieveCardDataStateListener, ECLMagStripeCardData cardData) {
        retrieveCardDataStateListener.failed(createError());
    }

    @Override
    public void startTransactionAuthorization(CardReader cardReader, CardReaderStateMachine.TransactionAuthorizationListener transactionAuthorizationListener,
                                              ECLCardReaderTransactionInterface transactionInterface, ECLTransactionOutcome outcome) {
        // Authorization requests get ignore.
        transactionAuthorizationListener.ignore();
    }

    @Override
    public void startRetrieveSignature(CardReader cardReader, CardReaderStateMachine.RetrieveSignatureStateListener retrieveSignatureStateListener) {
        retrieveSignatureStateListener.failed(createError());
    }

    @Override
    public void startDeviceStatus(CardReader cardReader, CardReaderStateMachine.DeviceStatusStateListener deviceStatusStateListener) {
        deviceStatusStateListener.started();
        // Status can still be refreshed: started is signalled first, then the implementation
        // refreshes using the same listener.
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
        // Not available while disconnecting.
        return false;
    }

}
