/*
 * Represents a reader running a transaction on its own, outside the continuation callbacks. New
 * transactions and card-data, PIN, signature and amount requests fail with operation-in-progress.
 * Flag entry, close, continuations, and key and MAC operations fail with transaction-in-progress,
 * and both errors are static instances reused on every call. Suspend, form display, resume and
 * reset still reach the implementation, each after listener.started(). Device status runs only
 * when the initialized reader's attributes allow status during a card read, and isAvailable
 * returns true.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLMoney;

import java.util.EnumSet;
import java.util.List;

class CardReaderStandaloneTransactionInProgressState implements CardReaderStateMachineCommands {

    /**
     * Built once when the class loads; every failure in this state passes one of these two same
     * objects rather than a fresh error.
     */
    private static final ECLCommerceError transactionInProgressError = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress);
    private static final ECLCommerceError operationInProgressError = new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderOperationInProgress);

    @Override
    public void enterState(CardReader cardReader, CardReaderStateMachine.StateListener listener) {
        // Reports alreadyThere without calling the implementation.
        listener.alreadyThere();
    }

    @Override
    public void startDisconnected(CardReader cardReader, CardReaderStateMachine.DisconnectedStateListener disconnectedStateListener) {
        // Disconnect is reported immediately, even mid-transaction.
        disconnectedStateListener.disconnected();
    }

    @Override
    public void cancelState(CardReader cardReader, CardReaderStateMachine.StateListener listener) {
        // Cancel also reports alreadyThere and does not touch the transaction.
        listener.alreadyThere();
    }

    @Override
    public void suspendState(CardReader cardReader, CardReaderStateMachine.StateListener listener) {
        // started() comes first so the listener sees the start before disconnect can report an
        // outcome.
        listener.started();
        cardReader.getImplementation().disconnect(listener);
    }

    @Override
    public void enterStateWithFlag(CardReader cardReader, CardReaderStateMachine.StateListener listener, boolean cardReaderConnected) {
        // Flag entry uses the transaction error, while new transactions below get the operation
        // error.
        listener.failed(transactionInProgressError);
    }

    @Override
    public void startTransaction2(CardReader cardReader, CardReaderStateMachine.TransactionStateListener listener, ECLCardReaderTransactionDetails transactionDetails) {
        // A second transaction cannot start while this one runs.
        listener.failed(operationInProgressError);
    }

    @Override
    public void failTransaction(CardReader cardReader, ECLCardReaderTransactionInterface onNewState, ECCError error, CardReaderStateMachine.TransactionStateListener transactionStateListener) {
        // Every continuation is refused with transaction-in-progress, whatever transaction or
        // outcome is passed; none reaches the implementation.
        transactionStateListener.failed(transactionInProgressError);
    }

    @Override
    public void completeEmvCardTransaction(CardReader cardReader, ECLCardReaderTransactionInterface onNewState, ECLEmvCardTransactionOutcome outcome, CardReaderStateMachine.TransactionStateListener transactionStateListener) {
        transactionStateListener.failed(transactionInProgressError);
    }

    @Override
    public void completeCardTransaction(CardReader cardReader, ECLCardReaderTransactionInterface onNewState, ECLCardTransactionOutcome outcome, CardReaderStateMachine.TransactionStateListener transactionStateListener) {
        transactionStateListener.failed(transactionInProgressError);
    }

    @Override
    public void selectEmvApplication(CardReader cardReader, ECLCardReaderTransactionInterface onNewState, ECLEmvApplication emvApplication, CardReaderStateMachine.TransactionStateListener transactionStateListener) {
        transactionStateListener.failed(transactionInProgressError);
    }

    @Override
    public void sendSessionKeys(CardReader cardReader, ECLCardReaderTransactionInterface onNewState, List<ECLSessionKey> sessionKeys, CardReaderStateMachine.TransactionStateListener transactionStateListener) {
        transactionStateListener.failed(transactionInProgressError);
    }

    @Override
    public void continueTransactionWithFlag(CardReader cardReader, ECLCardReaderTransactionInterface onNewState, CardReaderStateMachine.TransactionStateListener transactionStateListener, boolean outComeAllowed) {
        transactionStateListener.failed(transactionInProgressError);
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
        // Card-data, PIN, signature and amount-confirmation requests fail with
        // operation-in-progress.
        listener.failed(operationInProgressError);
    }

    @Override
    public void startRetrievePin(CardReader cardReader, CardReaderStateMachine.RetrievePinStateListener listener, ECLMagStripeCardData cardData) {
        listener.failed(operationInProgressError);
    }

    @Override
    public void startRetrieveSignature(CardReader cardReader, CardReaderStateMachine.RetrieveSignatureStateListener listener) {
        listener.failed(operationInProgressError);
    }

    @Override
    public void startConfirmAmount(CardReader cardReader, CardReaderStateMachine.ConfirmAmountStateListener listener, ECLMoney amount, ECLTransactionType transactionType) {
        listener.failed(operationInProgressError);
    }

    @Override
    public void enterStateWithForm(CardReader cardReader, CardReaderStateMachine.StateListener listener, ECLCardReaderInterface.Form form) {
        // Forms remain allowed during the transaction, with the same started-then-delegate order.
        listener.started();
        cardReader.getImplementation().showForm(listener, form);
    }

    @Override
    public void startUpdateKeys(CardReader cardReader, CardReaderStateMachine.UpdateKeysStateListener updateKeysStateListener, List<ECLPublicKeyData> keyList, String signature) {
        // Key updates, MAC work and session-key loading below fail with transaction-in-progress.
        updateKeysStateListener.failed(transactionInProgressError);
    }

    @Override
    public void calculateMacValue2(CardReader cardReader, ECLMacValueData.MacType macType, ECCSensitiveData input, boolean isEMVTransaction, CardReaderStateMachine.CalculateMacValueStateListener listener) {
        listener.failed(transactionInProgressError);
    }

    @Override
    public void validateMacValue2(CardReader cardReader, ECLMacValueData.MacType macType, ECCSensitiveData input, boolean isEMVTransaction, ECCSensitiveData signature, CardReaderStateMachine.ValidateMacValueStateListener listener) {
        listener.failed(transactionInProgressError);
    }

    @Override
    public void loadSessionKeys2(CardReader cardReader, List<ECLSessionKey> sessionKeys, CardReaderStateMachine.LoadSessionKeysStateListener listener) {
        listener.failed(transactionInProgressError);
    }

    @Override
    public void resumeState(CardReader cardReader, CardReaderStateMachine.StateListener listener) {
        // Resume is mapped to the implementation's reset, not to a resume.
        listener.started();
        cardReader.getImplementation().reset(listener);
    }

    @Override
    public void resetState(CardReader cardReader, CardReaderStateMachine.StateListener listener) {
        // Reset escalates to a reboot, as in the resetting state.
        listener.started();
        cardReader.getImplementation().reboot(listener);
    }

    @Override
    public void startTransactionAuthorization(CardReader cardReader, CardReaderStateMachine.TransactionAuthorizationListener transactionAuthorizationListener, ECLCardReaderTransactionInterface transaction, ECLTransactionOutcome transactionOutcome) {
        // Authorization is allowed unconditionally.
        transactionAuthorizationListener.allow();
    }

    @Override
    public void closeState(CardReader cardReader, CardReaderStateMachine.StateListener listener) {
        // Closing is refused while the transaction runs.
        listener.failed(transactionInProgressError);
    }

    @Override
    public void startDeviceStatus(CardReader cardReader, CardReaderStateMachine.DeviceStatusStateListener listener) {
        // May be null; the check below treats missing attributes like attributes that cannot
        // report status.
        ECLCardReaderAttributes attributesForInitializedCardReader = cardReader.getAttributesForInitializedCardReader();

        // Null attributes or canSupportStatusDuringCardRead() false lead to operation-in-progress.
        // Only true attributes start a refresh.
        if (attributesForInitializedCardReader != null  && attributesForInitializedCardReader.canSupportStatusDuringCardRead()) {
            listener.started();
            cardReader.getImplementation().refreshStatus(listener);
        } else {
            listener.failed(operationInProgressError);
        }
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
        // True although a transaction is running, unlike the resetting and rebooting states.
        return true;
    }
}
