/*
 * Represents an initialized, idle reader: isAvailable returns true and this state starts new work.
 * Each start command calls started() on the supplied listener and then delegates to the matching
 * method of reader.getImplementation(), so the listener sees the start before any result the
 * implementation reports. Commands that continue or complete a transaction fail with
 * ECLTransactionNoneInProgress, because none runs in this state. Requests to enter or cancel into
 * this state answer alreadyThere, and authorization requests are ignored.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLMoney;

import java.util.EnumSet;
import java.util.List;

class CardReaderInitializedState implements CardReaderStateMachineCommands {
    /** {@inheritDoc} */
    @Override
    public boolean isAvailable() {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public void enterState(CardReader reader, CardReaderStateMachine.StateListener listener) {
        // The reader is already initialized, so entering this state again does no work.
        listener.alreadyThere();
    }

    /** {@inheritDoc} */
    @Override
    public void startDisconnected(CardReader reader, CardReaderStateMachine.DisconnectedStateListener listener) {
        // With nothing pending, a disconnect request is reported as disconnected at once, unlike
        // the waiting-on-EMV state, which defers it.
        listener.disconnected();
    }

    /** {@inheritDoc} */
    @Override
    public void attachReaderListener(CardReader reader, ECLCardReaderListener listener) {
        // A newly attached listener is brought up to date by replaying update-succeeded and then
        // initialized, in that order.
        listener.cardReaderUpdateSucceeded(reader);
        listener.cardReaderInitialized(reader);
    }

    /** {@inheritDoc} */
    @Override
    public void reportReaderListenerError(CardReader reader, ECLCardReaderListener listener, ECCError error) {
        // In this state, errors reach the attached listener as update errors.
        listener.cardReaderUpdateError(reader, error);
    }

    /** {@inheritDoc} */
    @Override
    public void startTransaction2(CardReader reader, CardReaderStateMachine.TransactionStateListener listener, ECLCardReaderTransactionDetails transactionDetails) {
        // The implementation receives the reader itself as readerInstance along with the
        // transaction details.
        listener.started();
        reader.getImplementation().startTransaction(reader, listener, transactionDetails);
    }

    /** {@inheritDoc} */
    @Override
    public void failTransaction(CardReader reader, ECLCardReaderTransactionInterface transactionToken, ECCError error, CardReaderStateMachine.TransactionStateListener listener) {
        // No transaction is in progress here, so failing, completing, selecting an application
        // for, sending session keys to or continuing a transaction all answer failed with
        // ECLTransactionNoneInProgress, and the implementation is never called.
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    /** {@inheritDoc} */
    @Override
    public void completeEmvCardTransaction(CardReader reader, ECLCardReaderTransactionInterface transactionToken, ECLEmvCardTransactionOutcome emvCardTransactionOutcome, CardReaderStateMachine.TransactionStateListener listener) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    /** {@inheritDoc} */
    @Override
    public void completeCardTransaction(CardReader reader, ECLCardReaderTransactionInterface transactionToken, ECLCardTransactionOutcome magStripeCardTransactionOutcome, CardReaderStateMachine.TransactionStateListener listener) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    /** {@inheritDoc} */
    @Override
    public void selectEmvApplication(CardReader reader, ECLCardReaderTransactionInterface transactionToken, ECLEmvApplication emvApplication, CardReaderStateMachine.TransactionStateListener listener) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    /** {@inheritDoc} */
    @Override
    public void sendSessionKeys(CardReader reader, ECLCardReaderTransactionInterface transactionToken, List<ECLSessionKey> sessionKeys, CardReaderStateMachine.TransactionStateListener listener) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    /** {@inheritDoc} */
    @Override
    public void continueTransactionWithFlag(CardReader reader, ECLCardReaderTransactionInterface transactionToken, CardReaderStateMachine.TransactionStateListener listener, boolean forceCancel) {
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
    }

    /** {@inheritDoc} */
    @Override
    public void notifyTransactionFailed(ECCError error, CardReaderStateMachine.TransactionFailedListener listener) {
        // There is no EMV response to wait for, so the failure is reported directly, unlike the
        // waiting state's waitingForEmvResponse.
        listener.failed();
    }

    /** {@inheritDoc} */
    @Override
    public void finishTransaction(CardReader reader, ECLCardReaderTransactionInterface transactionToken, ECLTransactionOutcome transactionOutcome, CardReaderStateMachine.TransactionCompletedListener listener) {
        // finishTransaction has nothing to close here, so it answers nothingToComplete and never
        // calls completed().
        listener.nothingToComplete();
    }

    /** {@inheritDoc} */
    @Override
    public void startRetrieveCardData(CardReader reader, CardReaderStateMachine.RetrieveCardDataStateListener listener, EnumSet<ECLCardEntryType> multiInputCardDataSourceTypes) {
        listener.started();
        // The set of allowed card entry types passes through unchanged; it is not checked for
        // being empty or null here.
        reader.getImplementation().retrieveCardData(listener, multiInputCardDataSourceTypes);
    }

    /** {@inheritDoc} */
    @Override
    public void startRetrievePin(CardReader reader, CardReaderStateMachine.RetrievePinStateListener listener, final ECLMagStripeCardData retrieveMagStripeCardData) {
        listener.started();
        reader.getImplementation().retrievePin(listener, retrieveMagStripeCardData);
    }

    /** {@inheritDoc} */
    @Override()
    public void startRetrieveSignature(CardReader reader, CardReaderStateMachine.RetrieveSignatureStateListener listener) {
        listener.started();
        reader.getImplementation().retrieveSignature(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void startConfirmAmount(CardReader reader, CardReaderStateMachine.ConfirmAmountStateListener listener, ECLMoney amountToConfirm, ECLTransactionType amountType) {
        listener.started();
        reader.getImplementation().confirmAmount(listener, amountToConfirm, amountType);
    }

    /** {@inheritDoc} */
    @Override
    public void enterStateWithForm(CardReader reader, CardReaderStateMachine.StateListener listener, ECLCardReaderInterface.Form form) {
        listener.started();
        // enterStateWithForm shows the given form on the device through showForm.
        reader.getImplementation().showForm(listener, form);
    }

    /** {@inheritDoc} */
    @Override
    public void startUpdateKeys(CardReader reader, CardReaderStateMachine.UpdateKeysStateListener listener, List<ECLPublicKeyData> publicKeys, String publicKeyId) {
        listener.started();
        reader.getImplementation().updateKeys(listener, publicKeys, publicKeyId);
    }

    /** {@inheritDoc} */
    @Override
    public void calculateMacValue2(CardReader reader, final ECLMacValueData.MacType macType, final ECCSensitiveData messageData, final boolean kxPrintable, final CardReaderStateMachine.CalculateMacValueStateListener listener) {
        listener.started();
        // The implementation takes the listener last, unlike this method's signature, where the
        // reader comes first.
        reader.getImplementation().calculateMacValue(macType, messageData, kxPrintable, listener);
    }

    /** {@inheritDoc} */
    @Override
    public void validateMacValue2(CardReader reader, final ECLMacValueData.MacType macType, final ECCSensitiveData messageData, final boolean kxPrintable, final ECCSensitiveData macValue, final CardReaderStateMachine.ValidateMacValueStateListener listener) {
        listener.started();
        reader.getImplementation().validateMacValue(macType, messageData, kxPrintable, macValue, listener);
    }

    /** {@inheritDoc} */
    @Override
    public void loadSessionKeys2(CardReader reader, List<ECLSessionKey> sessionKeys, CardReaderStateMachine.LoadSessionKeysStateListener listener) {
        listener.started();
        // The implementation takes the keys first and the listener second, the reverse of this
        // method's parameter order.
        reader.getImplementation().loadSessionKeys(sessionKeys, listener);
    }

    /** {@inheritDoc} */
    @Override
    public void enterStateWithFlag(CardReader reader, CardReaderStateMachine.StateListener listener, boolean forceAnnounceUpdates) {
        listener.started();
        // enterStateWithFlag runs an update; its forceAnnounceUpdates flag becomes the
        // implementation's forceDownload argument.
        reader.getImplementation().update(listener, forceAnnounceUpdates);
    }

    /** {@inheritDoc} */
    @Override
    public void resumeState(CardReader reader, CardReaderStateMachine.StateListener listener) {
        listener.started();
        // resumeState maps to the implementation's reset, while resetState below maps to reboot.
        reader.getImplementation().reset(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void resetState(CardReader reader, CardReaderStateMachine.StateListener listener) {
        listener.started();
        reader.getImplementation().reboot(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void startTransactionAuthorization(CardReader reader, CardReaderStateMachine.TransactionAuthorizationListener listener, ECLCardReaderTransactionInterface transactionToken, ECLTransactionOutcome transactionOutcome) {
        // Authorization requests have no transaction to act on here, so they are ignored rather
        // than refused as in the waiting-on-EMV state.
        listener.ignore();
    }

    /** {@inheritDoc} */
    @Override
    public void cancelState(CardReader reader, CardReaderStateMachine.StateListener listener) {
        // Cancelling back to the initialized state from here is a no-op reported as alreadyThere.
        listener.alreadyThere();
    }

    /** {@inheritDoc} */
    @Override
    public void closeState(CardReader reader, CardReaderStateMachine.StateListener listener) {
        // Pairing is delegated straight to the implementation, which gets the listener without a
        // prior started() call.
        reader.getImplementation().pair(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void suspendState(CardReader reader, CardReaderStateMachine.StateListener listener) {
        listener.started();
        // suspendState disconnects the device after announcing the start.
        reader.getImplementation().disconnect(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void startDeviceStatus(CardReader reader, CardReaderStateMachine.DeviceStatusStateListener listener) {
        listener.started();
        // The implementation refreshes the device status and reports it on the same listener.
        reader.getImplementation().refreshStatus(listener);
    }
}
