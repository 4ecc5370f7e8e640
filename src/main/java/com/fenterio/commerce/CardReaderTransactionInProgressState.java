/*
 * Shared behaviour for every reader state that exists while a transaction is under way, meant to
 * be extended by the per-step transaction states. Requests that would start a new reader
 * interaction, such as card data, PIN, signature, amount confirmation, key updates, closing or a
 * flagged state entry, are answered with a fresh transaction-in-progress error and never reach the
 * reader. Requests that can run alongside a transaction, such as disconnecting, showing a form,
 * MAC work, session key loading, reset and reboot, first call started() on the listener. They then
 * hand the same listener to the reader implementation, which reports the outcome. The
 * transaction-step callbacks are left to subclasses.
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
import com.fenterio.commerce.CardReaderStateMachine.TransactionStateListener;
import com.fenterio.commerce.CardReaderStateMachine.UpdateKeysStateListener;
import com.fenterio.commerce.CardReaderStateMachine.ValidateMacValueStateListener;
import com.fenterio.commerce.ECLCardReaderInterface.Form;
import com.fenterio.commerce.ECLMacValueData.MacType;
import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLMoney;

import java.util.EnumSet;
import java.util.List;

//Transaction states
abstract class CardReaderTransactionInProgressState
        implements CardReaderStateMachineCommands {

    /**
     * Reports the reader as available, unlike the two updating states, which return false.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * A new error object is built on every call, so no two listeners share an instance.
     */
    protected ECLCommerceError transactionInProgressError() {
        return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress);
    }

    /**
     * Asking to enter this state while a transaction is already running is answered with
     * alreadyThere and leaves the reader untouched.
     */
    @Override
    public void enterState(CardReader cardReader, StateListener stateListener) {
        stateListener.alreadyThere();
    }

    /**
     * The listener is told the reader is disconnected straight away; the implementation is not
     * called.
     */
    @Override
    public void startDisconnected(CardReader cardReader,
            DisconnectedStateListener disconnectedStateListener) {
        disconnectedStateListener.disconnected();
    }

    @Override
    public void cancelState(CardReader cardReader, StateListener stateListener) {
        stateListener.alreadyThere();
    }

    /**
     * started() comes before disconnect so the listener sees the start before the implementation,
     * which is given the same listener, can report completion or failure.
     */
    @Override
    public void suspendState(CardReader cardReader, StateListener stateListener) {
        stateListener.started();
        cardReader.getImplementation().disconnect(stateListener);
    }

    /**
     * Fails whatever the userInitiated flag holds.
     */
    @Override
    public void enterStateWithFlag(CardReader cardReader,
            StateListener stateListener, boolean userInitiated) {
        stateListener.failed(transactionInProgressError());
    }

    @Override
    public void startTransaction2(CardReader cardReader,
            TransactionStateListener transactionStateListener,
            ECLCardReaderTransactionDetails transactionDetails) {
    }

    /**
     * The retrieval, confirmation and key-update requests that follow all fail the same way,
     * because the reader is already busy with the transaction.
     */
    @Override
    public void startRetrieveCardData(CardReader cardReader,
            RetrieveCardDataStateListener retrieveCardDataStateListener,
            EnumSet<ECLCardEntryType> entryModes) {
        retrieveCardDataStateListener.failed(transactionInProgressError());
    }

    @Override
    public void startRetrievePin(CardReader cardReader,
            RetrievePinStateListener retrievePinStateListener,
            ECLMagStripeCardData data) {
        retrievePinStateListener.failed(transactionInProgressError());
    }

    @Override
    public void startRetrieveSignature(CardReader cardReader,
            RetrieveSignatureStateListener retrieveSignatureStateListener) {
        retrieveSignatureStateListener.failed(transactionInProgressError());
    }

    @Override
    public void startConfirmAmount(CardReader cardReader,
            ConfirmAmountStateListener confirmAmountStateListener,
            ECLMoney confirmationAmount,
            ECLTransactionType transactionType)
    {
        confirmAmountStateListener.failed(transactionInProgressError());
    }

    /**
     * Forms can still be shown mid-transaction; after started(), the reader implementation drives
     * the listener.
     */
    @Override
    public void enterStateWithForm(CardReader cardReader,
            StateListener stateListener, Form form) {
        stateListener.started();
        cardReader.getImplementation().showForm(stateListener, form);
    }

    @Override
    public void startUpdateKeys(CardReader cardReader,
            UpdateKeysStateListener updateKeysStateListener,
            List<ECLPublicKeyData> publicKeys,
            String sn) 
    {
        updateKeysStateListener.failed(transactionInProgressError());
    }

    /**
     * MAC calculation, MAC validation and session key loading are passed through unchanged, each
     * after started(), so this work is not blocked by the transaction.
     */
    @Override
    public void calculateMacValue2(CardReader cardReader, MacType macType,
            ECCSensitiveData macValuePrefix, boolean useDes, 
            CalculateMacValueStateListener listener)
    {
        listener.started();
        cardReader.getImplementation().calculateMacValue(macType, macValuePrefix, useDes, listener);
    }

    @Override
    public void validateMacValue2(CardReader cardReader, MacType macType, 
            ECCSensitiveData macValuePrefix, boolean useDes, ECCSensitiveData macValue, 
            ValidateMacValueStateListener validateMacValueStateListener) 
    {
        validateMacValueStateListener.started();
        cardReader.getImplementation().validateMacValue(macType, macValuePrefix, useDes, macValue, 
                validateMacValueStateListener);
    }

    @Override
    public void loadSessionKeys2(CardReader cardReader, List<ECLSessionKey> sessionKeys,
            LoadSessionKeysStateListener loadSessionKeysStateListener)
    {
        loadSessionKeysStateListener.started();
        cardReader.getImplementation().loadSessionKeys(sessionKeys, loadSessionKeysStateListener);
    }
    
    /**
     * Status can only be read during a transaction if the initialized reader's attributes say it
     * supports status during card read. A null attributes object takes the failure branch instead
     * of throwing.
     */
    @Override
    public void startDeviceStatus(CardReader cardReader, DeviceStatusStateListener deviceStatusStateListener) {
        ECLCardReaderAttributes attributes = cardReader.getAttributesForInitializedCardReader();
        if (attributes != null && attributes.canSupportStatusDuringCardRead()) {
            deviceStatusStateListener.started();
            cardReader.getImplementation().refreshStatus(deviceStatusStateListener);
        } else {
            deviceStatusStateListener.failed(transactionInProgressError());
        }
    }
    
    /**
     * Resuming resets the reader through the implementation rather than failing.
     */
    @Override
    public void resumeState(CardReader cardReader, StateListener stateListener) {
        stateListener.started();
        cardReader.getImplementation().reset(stateListener);
    }

    /**
     * Resetting the state reboots the reader, whereas resumeState calls reset.
     */
    @Override
    public void resetState(CardReader cardReader, StateListener stateListener) {
        stateListener.started();
        cardReader.getImplementation().reboot(stateListener);
    }

    /**
     * Closing is refused while the transaction runs, so the transaction has to end before this
     * state will close.
     */
    @Override
    public void closeState(CardReader cardReader, StateListener stateListener) {
        stateListener.failed(transactionInProgressError());
    }

    @Override
    public void attachReaderListener(CardReader cardReader,
            ECLCardReaderListener listener) {
        // No-op
    }

    @Override
    public void reportReaderListenerError(CardReader cardReader,
            ECLCardReaderListener listener, ECCError error) {
        // No-op
    }
}
