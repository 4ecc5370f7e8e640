/*
 * State for a reader that is updating, during which it reports itself unavailable. Most requests
 * fail with a card-reader-updating error. That covers starting a transaction, card, PIN, signature
 * and amount work, forms, key updates, device status, MAC and session key work, suspend, resume
 * and reset. Transaction continuation calls fail with a no-transaction-in-progress error. Entering
 * the state again answers alreadyThere, cancelling or a flagged entry answers inProgress, and
 * closing pairs the reader. A finish request is told there is nothing to complete, while
 * authorization is allowed.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.CardReaderStateMachine.CalculateMacValueStateListener;
import com.fenterio.commerce.CardReaderStateMachine.ConfirmAmountStateListener;
import com.fenterio.commerce.CardReaderStateMachine.DeviceStatusStateListener;
import com.fenterio.commerce.CardReaderStateMachine.DisconnectedStateListener;
import com.fenterio.commerce.CardReaderStateMachine.LoadSessionKeysStateListener;
import com.fenterio.commerce.CardReaderStateMachine.RetrieveCardDataStateListener;
import com.fenterio.commerce.CardReaderStateMachine.RetrievePinStateListener;
import com.fenterio.commerce.CardReaderStateMachine.RetrieveSignatureStateListener;
import com.fenterio.commerce.CardReaderStateMachine.StateListener;
import com.fenterio.commerce.CardReaderStateMachine.TransactionAuthorizationListener;
import com.fenterio.commerce.CardReaderStateMachine.TransactionCompletedListener;
import com.fenterio.commerce.CardReaderStateMachine.TransactionFailedListener;
import com.fenterio.commerce.CardReaderStateMachine.TransactionStateListener;
import com.fenterio.commerce.CardReaderStateMachine.UpdateKeysStateListener;
import com.fenterio.commerce.CardReaderStateMachine.ValidateMacValueStateListener;
import com.fenterio.commerce.ECLCardReaderInterface.Form;
import com.fenterio.commerce.ECLMacValueData.MacType;
import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLMoney;

import java.util.EnumSet;
import java.util.List;

class CardReaderUpdatingState implements CardReaderStateMachineCommands {

    /**
     * Returns false so the reader is treated as busy while the update runs.
     */
    @Override
    public boolean isAvailable() { 
        return false; 
    }
    
    /**
     * Builds a fresh error with the same code that CardReaderUpdatingKeysState uses.
     */
    private ECCError updatingError() {
        return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUpdating);
    }

    /**
     * Entering again is not an error here: the listener is told the reader is already in this
     * state.
     */
    @Override
    public void enterState(CardReader cardReader, StateListener stateListener) {
        stateListener.alreadyThere();
    }

    @Override
    public void startDisconnected(CardReader cardReader,
            DisconnectedStateListener disconnectedStateListener) {
        disconnectedStateListener.disconnected();
    }

    /**
     * Cancel cannot stop the update; the listener is told the update is still in progress and the
     * reader is not called.
     */
    @Override
    public void cancelState(CardReader cardReader, StateListener stateListener) {
        stateListener.inProgress();
    }

    /**
     * Suspending fails, unlike cancelling, which only reports inProgress.
     */
    @Override
    public void suspendState(CardReader cardReader, StateListener stateListener) {
        stateListener.failed(updatingError());
    }

    /**
     * Ignores userInitiated and reports inProgress, the same answer as cancelState.
     */
    @Override
    public void enterStateWithFlag(CardReader cardReader,
            StateListener stateListener, boolean userInitiated) {
        stateListener.inProgress();
    }

    /**
     * Starting a transaction is refused while this state holds.
     */
    @Override
    public void startTransaction2(CardReader cardReader,
            TransactionStateListener transactionStateListener,
            ECLCardReaderTransactionDetails transactionDetails) {
        transactionStateListener.failed(updatingError());
    }

    /**
     * These continuation calls fail with no-transaction-in-progress and never cast or inspect the
     * transaction object, reason or outcome.
     */
    @Override
    public void failTransaction(CardReader cardReader,
            ECLCardReaderTransactionInterface transaction,
            ECCError failureReason,
            TransactionStateListener transactionStateListener) {
        transactionStateListener.failed(new ECLCommerceError(
            ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    @Override
    public void completeEmvCardTransaction(CardReader cardReader,
            ECLCardReaderTransactionInterface eclcardReaderTransactionInterface,
            ECLEmvCardTransactionOutcome outcome,
            TransactionStateListener transactionStateListener) {
        transactionStateListener.failed(new ECLCommerceError(
                ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    @Override
    public void completeCardTransaction(CardReader cardReader,
            ECLCardReaderTransactionInterface eclcardReaderTransactionInterface,
            ECLCardTransactionOutcome outcome,
            TransactionStateListener transactionStateListener) {
        transactionStateListener.failed(new ECLCommerceError(
                ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    @Override
    public void selectEmvApplication(CardReader cardReader,
            ECLCardReaderTransactionInterface eclcardReaderTransactionInterface,
            ECLEmvApplication eclEmvApplication,
            TransactionStateListener transactionStateListener) {
        transactionStateListener.failed(new ECLCommerceError(
                ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    @Override
    public void sendSessionKeys(CardReader cardReader,
            ECLCardReaderTransactionInterface eclcardReaderTransactionInterface,
            java.util.List<ECLSessionKey> sessionKeys,
            TransactionStateListener transactionStateListener) {
        transactionStateListener.failed(new ECLCommerceError(
                ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }
    
    @Override
    public void continueTransactionWithFlag(CardReader cardReader,
            ECLCardReaderTransactionInterface eclcardReaderTransactionInterface,
            TransactionStateListener transactionStateListener, boolean continueFlag) {
        transactionStateListener.failed(new ECLCommerceError(
                ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    /**
     * The reason is not used; only failed() is called.
     */
    @Override
    public void notifyTransactionFailed(ECCError failureReason,
            TransactionFailedListener transactionFailedListener) {
        transactionFailedListener.failed();
    }

    /**
     * Answers nothingToComplete, where CardReaderUpdatingKeysState answers completed.
     */
    @Override
    public void finishTransaction(CardReader cardReader,
            ECLCardReaderTransactionInterface eclcardReaderTransactionInterface,
            ECLTransactionOutcome outcome,
            TransactionCompletedListener completedListener) {
        completedListener.nothingToComplete();
    }

    /**
     * Card data, PIN, signature and amount confirmation all fail with the updating error.
     */
    @Override
    public void startRetrieveCardData(CardReader cardReader,
            RetrieveCardDataStateListener retrieveCardDataStateListener,
            EnumSet<ECLCardEntryType> entryModes) {
        retrieveCardDataStateListener.failed(updatingError());
    }

    @Override
    public void startRetrievePin(CardReader cardReader,
            RetrievePinStateListener retrievePinStateListener,
            ECLMagStripeCardData data) {
        retrievePinStateListener.failed(updatingError());
    }

    @Override
    public void startRetrieveSignature(CardReader cardReader,
            RetrieveSignatureStateListener retrieveSignatureStateListener) {
        retrieveSignatureStateListener.failed(updatingError());
    }

    @Override
    public void startConfirmAmount(CardReader cardReader,
            ConfirmAmountStateListener confirmAmountStateListener,
            ECLMoney confirmationAmount,
            ECLTransactionType transactionType)
    {
        confirmAmountStateListener.failed(updatingError());
    }

    /**
     * Authorization is allowed here, while CardReaderUpdatingKeysState ignores it and
     * CardReaderTransactionStartedState refuses it.
     */
    @Override
    public void startTransactionAuthorization(CardReader cardReader,
            TransactionAuthorizationListener authorizationListener,
            
            ECLCardReaderTransactionInterface transactionInterface,
            ECLTransactionOutcome outcome) 
    {
        authorizationListener.allow();
    }

    @Override
    public void enterStateWithForm(CardReader cardReader,
            StateListener stateListener, Form form) {
        stateListener.failed(updatingError());
    }

    /**
     * Closing pairs the reader through the implementation without calling started() on the
     * listener first.
     */
    @Override
    public void closeState(CardReader cardReader, StateListener stateListener) {
        cardReader.getImplementation().pair(stateListener);
    }

    /**
     * A key update cannot start during this update and fails; the keys and serial are not used.
     */
    @Override
    public void startUpdateKeys(CardReader cardReader,
            UpdateKeysStateListener updateKeysStateListener,
            List<ECLPublicKeyData> publicKeys,
            String sn) 
    {
        updateKeysStateListener.failed(updatingError());
    }

    /**
     * Device status fails here, whereas CardReaderUpdatingKeysState still refreshes it.
     */
    @Override
    public void startDeviceStatus(CardReader cardReader, DeviceStatusStateListener deviceStatusStateListener) {
        deviceStatusStateListener.failed(updatingError()); 
    }
    
    /**
     * MAC calculation, MAC validation and session key loading are refused for as long as this
     * state holds.
     */
    @Override
    public void calculateMacValue2(CardReader cardReader, MacType macType,
            ECCSensitiveData macValuePrefix, boolean useDes, 
            CalculateMacValueStateListener listener)
    {   
        listener.failed(updatingError());
    }

    @Override
    public void validateMacValue2(CardReader cardReader, MacType macType, 
            ECCSensitiveData macValuePrefix, boolean useDes, ECCSensitiveData macValue, 
            ValidateMacValueStateListener validateMacValueStateListener)
    {
        validateMacValueStateListener.failed(updatingError());
    }

    @Override
    public void loadSessionKeys2(CardReader cardReader,
            List<ECLSessionKey> sessionKeys,
            LoadSessionKeysStateListener loadSessionKeysStateListener)
    {
        loadSessionKeysStateListener.failed(updatingError());
    }

    /**
     * Resume and reset fail, so neither a reader reset nor a reboot can cut into the update.
     */
    @Override
    public void resumeState(CardReader cardReader, StateListener stateListener)
    {
        stateListener.failed(updatingError());
    }

    @Override
    public void resetState(CardReader cardReader, StateListener stateListener)
    {
        stateListener.failed(updatingError());
    }
 

    @Override
    public void attachReaderListener(CardReader cardReader,
            ECLCardReaderListener listener) {
        // Nothing
    }

    @Override
    public void reportReaderListenerError(CardReader cardReader,
            ECLCardReaderListener listener, ECCError error) {
        // Nothing
    }

}
