/*
 * State for a reader that is busy updating its keys, during which it reports itself unavailable.
 * Almost every request fails at once with a card-reader-updating error. That covers entering,
 * cancelling, suspending, resuming or resetting the state, starting a transaction, card and PIN
 * work, forms, and MAC or session key work. Calls that continue a transaction fail with a
 * no-transaction-in-progress error instead. Only a few requests get through: device status is
 * refreshed by the reader, closing pairs the reader, and a repeated key update is told it is in
 * progress. Transaction failure and finish notifications are acknowledged.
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

class CardReaderUpdatingKeysState implements CardReaderStateMachineCommands {

    /**
     * Returns false so callers treat the reader as busy for the whole key update.
     */
    @Override
    public boolean isAvailable() { 
        return false; 
    }
    
    /**
     * Uses the same error code as CardReaderUpdatingState; a new instance is returned on every
     * call.
     */
    private ECCError updatingKeysError() {
        return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUpdating);
    }

    /**
     * Unlike CardReaderUpdatingState, which answers alreadyThere, entering this state again is
     * reported as a failure.
     */
    @Override
    public void enterState(CardReader cardReader, StateListener stateListener) {
        stateListener.failed(updatingKeysError());
    }

    /**
     * Disconnect is reported straight away without calling the implementation.
     */
    @Override
    public void startDisconnected(CardReader cardReader,
            DisconnectedStateListener disconnectedStateListener) {
        disconnectedStateListener.disconnected();
    }

    /**
     * Cancelling cannot interrupt the key update and fails, as does suspending below.
     */
    @Override
    public void cancelState(CardReader cardReader, StateListener stateListener) {
        stateListener.failed(updatingKeysError());
    }

    @Override
    public void suspendState(CardReader cardReader, StateListener stateListener) {
        stateListener.failed(updatingKeysError());
    }

    @Override
    public void enterStateWithFlag(CardReader cardReader,
            StateListener stateListener, boolean userInitiated) {
        stateListener.failed(updatingKeysError());
    }

    /**
     * No new transaction may start until the key update ends.
     */
    @Override
    public void startTransaction2(CardReader cardReader,
            TransactionStateListener transactionStateListener,
            ECLCardReaderTransactionDetails transactionDetails) {
        transactionStateListener.failed(updatingKeysError());
    }

    /**
     * Each transaction continuation from here on fails with no-transaction-in-progress, whatever
     * transaction object or reason is passed; none of them is cast or inspected.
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
     * The failure reason is ignored; the listener is simply told failed().
     */
    @Override
    public void notifyTransactionFailed(ECCError failureReason,
            TransactionFailedListener transactionFailedListener) {
        transactionFailedListener.failed();
    }

    /**
     * Reports completed(), where CardReaderUpdatingState reports nothingToComplete().
     */
    @Override
    public void finishTransaction(CardReader cardReader,
            ECLCardReaderTransactionInterface eclcardReaderTransactionInterface,
            ECLTransactionOutcome outcome,
            TransactionCompletedListener completedListener) {
        completedListener.completed();
    }

    /**
     * Card data, PIN, signature and amount confirmation requests all fail with the updating error.
     */
    @Override
    public void startRetrieveCardData(CardReader cardReader,
            RetrieveCardDataStateListener retrieveCardDataStateListener,
            EnumSet<ECLCardEntryType> entryModes) {
        retrieveCardDataStateListener.failed(updatingKeysError());
    }

    @Override
    public void startRetrievePin(CardReader cardReader,
            RetrievePinStateListener retrievePinStateListener,
            ECLMagStripeCardData data) {
        retrievePinStateListener.failed(updatingKeysError());
    }

    @Override
    public void startRetrieveSignature(CardReader cardReader,
            RetrieveSignatureStateListener retrieveSignatureStateListener) {
        retrieveSignatureStateListener.failed(updatingKeysError());
    }

    @Override
    public void startConfirmAmount(CardReader cardReader,
            ConfirmAmountStateListener confirmAmountStateListener,
            ECLMoney confirmationAmount,
            ECLTransactionType transactionType)
    {
        confirmAmountStateListener.failed(updatingKeysError());
    }

    /**
     * Authorization is neither allowed nor refused; the listener is told to ignore the request.
     */
    @Override
    public void startTransactionAuthorization(CardReader cardReader,
            TransactionAuthorizationListener authorizationListener,
            
            ECLCardReaderTransactionInterface transactionInterface,
            ECLTransactionOutcome outcome) 
    {
        authorizationListener.ignore();
    }

    /**
     * Forms cannot be shown while keys are updating.
     */
    @Override
    public void enterStateWithForm(CardReader cardReader,
            StateListener stateListener, Form form) {
        stateListener.failed(updatingKeysError());
    }

    /**
     * Closing hands the listener to the implementation's pair call rather than failing, and calls
     * no started() first.
     */
    @Override
    public void closeState(CardReader cardReader, StateListener stateListener) {
        cardReader.getImplementation().pair(stateListener);
    }

    /**
     * A second key update request is answered with inProgress, and the new key list and serial are
     * not used, so the running update is not restarted.
     */
    @Override
    public void startUpdateKeys(CardReader cardReader,
            UpdateKeysStateListener updateKeysStateListener,
            List<ECLPublicKeyData> publicKeys,
            String sn) 
    {
        updateKeysStateListener.inProgress();
    }

    /**
     * Device status is the one query still sent to the reader here, after started().
     */
    @Override
    public void startDeviceStatus(CardReader cardReader, DeviceStatusStateListener deviceStatusStateListener) {
        deviceStatusStateListener.started();
        cardReader.getImplementation().refreshStatus(deviceStatusStateListener);
    }

    /**
     * MAC calculation, MAC validation and session key loading are all blocked while keys update.
     */
    @Override
    public void calculateMacValue2(CardReader cardReader, MacType macType,
            ECCSensitiveData macValuePrefix, boolean useDes, 
            CalculateMacValueStateListener listener)
    {   
        listener.failed(updatingKeysError());
    }

    @Override
    public void validateMacValue2(CardReader cardReader, MacType macType, 
            ECCSensitiveData macValuePrefix, boolean useDes, ECCSensitiveData macValue, 
            ValidateMacValueStateListener validateMacValueStateListener)
    {
        validateMacValueStateListener.failed(updatingKeysError());
    }

    @Override
    public void loadSessionKeys2(CardReader cardReader,
            List<ECLSessionKey> sessionKeys,
            LoadSessionKeysStateListener loadSessionKeysStateListener)
    {
        loadSessionKeysStateListener.failed(updatingKeysError());
    }

    /**
     * Resume and reset both fail, so the reader is neither reset nor rebooted in the middle of a
     * key update.
     */
    @Override
    public void resumeState(CardReader cardReader, StateListener stateListener)
    {
        stateListener.failed(updatingKeysError());
    }

    @Override
    public void resetState(CardReader cardReader, StateListener stateListener)
    {
        stateListener.failed(updatingKeysError());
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
