/*
 * Represents a reader whose initialization is still running: isAvailable returns false. Work
 * commands fail at once with an ECLCardReaderNotInitialized error made by
 * createNotInitializedError. Transaction follow-up commands fail with
 * ECLTransactionNoneInProgress, the same as in the initialized state. Only four commands reach
 * reader.getImplementation(): resetState (reboot), closeState (pair), suspendState (disconnect)
 * and startDeviceStatus (status refresh), and all but closeState call started() first. Attaching a
 * listener and reporting listener errors do nothing here, and cancelState answers inProgress.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLMoney;

import java.util.EnumSet;
import java.util.List;

class CardReaderInitializingState implements CardReaderStateMachineCommands {
    /** {@inheritDoc} */
    @Override
    public boolean isAvailable() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public void enterState(CardReader reader, CardReaderStateMachine.StateListener listener) {
        // Repeated entry while initializing is reported as alreadyThere rather than starting a
        // second initialization.
        listener.alreadyThere();
    }

    /** {@inheritDoc} */
    @Override
    public void startDisconnected(CardReader reader, CardReaderStateMachine.DisconnectedStateListener listener) {
        // A disconnect request is reported as completed at once, since no transaction outcome is
        // pending in this state.
        listener.disconnected();
    }

    /** {@inheritDoc} */
    @Override
    public void attachReaderListener(CardReader reader, ECLCardReaderListener listener) {
    }

    /** {@inheritDoc} */
    @Override
    public void reportReaderListenerError(CardReader reader, ECLCardReaderListener listener, ECCError error) {
    }

    /** {@inheritDoc} */
    @Override
    public void startTransaction2(CardReader reader, CardReaderStateMachine.TransactionStateListener listener, ECLCardReaderTransactionDetails transactionDetails) {
        // A transaction cannot start before initialization finishes, so the listener gets failed
        // with the not-initialized code and the implementation is never called.
        listener.failed(createNotInitializedError());
    }

    /** {@inheritDoc} */
    @Override
    public void failTransaction(CardReader reader, ECLCardReaderTransactionInterface transactionToken, ECCError error, CardReaderStateMachine.TransactionStateListener listener) {
        // Follow-up transaction commands use ECLTransactionNoneInProgress rather than the
        // not-initialized code, matching the initialized state's answers.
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
        // As in the initialized state, there is no EMV response to wait for, so the failure is
        // reported directly.
        listener.failed();
    }

    /** {@inheritDoc} */
    @Override
    public void finishTransaction(CardReader reader, ECLCardReaderTransactionInterface transactionToken, ECLTransactionOutcome transactionOutcome, CardReaderStateMachine.TransactionCompletedListener listener) {
        // There is no transaction here to complete.
        listener.nothingToComplete();
    }

    /** {@inheritDoc} */
    @Override
    public void startRetrieveCardData(CardReader reader, CardReaderStateMachine.RetrieveCardDataStateListener listener, EnumSet<ECLCardEntryType> multiInputCardDataSourceTypes) {
        // The card data, PIN, signature, amount, form, key, MAC, session key, update and resume
        // requests all fail the same way, with a new not-initialized error and no started() call.
        listener.failed(createNotInitializedError());
    }

    /** {@inheritDoc} */
    @Override
    public void startRetrievePin(CardReader reader, CardReaderStateMachine.RetrievePinStateListener listener, final ECLMagStripeCardData retrieveMagStripeCardData) {
        listener.failed(createNotInitializedError());
    }

    /** {@inheritDoc} */
    @Override
    public void startRetrieveSignature(CardReader reader, CardReaderStateMachine.RetrieveSignatureStateListener listener) {
        listener.failed(createNotInitializedError());
    }

    /** {@inheritDoc} */
    @Override
    public void startConfirmAmount(CardReader reader, CardReaderStateMachine.ConfirmAmountStateListener listener, ECLMoney amountToConfirm, ECLTransactionType amountType) {
        listener.failed(createNotInitializedError());
    }

    /** {@inheritDoc} */
    @Override
    public void enterStateWithForm(CardReader reader, CardReaderStateMachine.StateListener listener, ECLCardReaderInterface.Form form) {
        listener.failed(createNotInitializedError());
    }

    /** {@inheritDoc} */
    @Override
    public void startUpdateKeys(CardReader reader, CardReaderStateMachine.UpdateKeysStateListener listener, List<ECLPublicKeyData> publicKeys, String publicKeyId) {
        listener.failed(createNotInitializedError());
    }

    /** {@inheritDoc} */
    @Override
    public void calculateMacValue2(CardReader reader, final ECLMacValueData.MacType macType, final ECCSensitiveData messageData, final boolean kxPrintable, final CardReaderStateMachine.CalculateMacValueStateListener listener) {
        listener.failed(createNotInitializedError());
    }

    /** {@inheritDoc} */
    @Override
    public void validateMacValue2(CardReader reader, final ECLMacValueData.MacType macType, final ECCSensitiveData messageData, final boolean kxPrintable, final ECCSensitiveData macValue, final CardReaderStateMachine.ValidateMacValueStateListener listener) {
        listener.failed(createNotInitializedError());
    }

    /** {@inheritDoc} */
    @Override
    public void loadSessionKeys2(CardReader reader, List<ECLSessionKey> sessionKeys, CardReaderStateMachine.LoadSessionKeysStateListener listener) {
        listener.failed(createNotInitializedError());
    }

    /** {@inheritDoc} */
    @Override
    public void enterStateWithFlag(CardReader reader, CardReaderStateMachine.StateListener listener, boolean forceAnnounceUpdates) {
        listener.failed(createNotInitializedError());
    }

    /** {@inheritDoc} */
    @Override
    public void resumeState(CardReader reader, CardReaderStateMachine.StateListener listener) {
        listener.failed(createNotInitializedError());
    }

    /**
     * Rebooting is allowed during initialization: it calls started() and then reboot, exactly as
     * the initialized state's resetState does.
     */
    @Override
    public void resetState(CardReader reader, CardReaderStateMachine.StateListener listener) {
        listener.started();
        reader.getImplementation().reboot(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void startTransactionAuthorization(CardReader reader, CardReaderStateMachine.TransactionAuthorizationListener listener, ECLCardReaderTransactionInterface transactionToken, ECLTransactionOutcome transactionOutcome) {
        // Authorization requests are ignored, the same as when initialized.
        listener.ignore();
    }

    /** {@inheritDoc} */
    @Override
    public void cancelState(CardReader reader, CardReaderStateMachine.StateListener listener) {
        // Unlike the initialized state, which answers alreadyThere, a cancel here reports
        // inProgress.
        listener.inProgress();
    }

    /** {@inheritDoc} */
    @Override
    public void closeState(CardReader reader, CardReaderStateMachine.StateListener listener) {
        // Pairing is delegated directly, with no started() call, the same as in the initialized
        // state.
        reader.getImplementation().pair(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void suspendState(CardReader reader, CardReaderStateMachine.StateListener listener) {
        listener.started();
        // A disconnect can interrupt initialization; the listener hears started() before the
        // implementation is asked to disconnect.
        reader.getImplementation().disconnect(listener);
    }

    @Override
    public void startDeviceStatus(CardReader reader, CardReaderStateMachine.DeviceStatusStateListener listener) {
        listener.started();
        // Device status stays available while initializing, using the same started-then-refresh
        // order as the initialized state.
        reader.getImplementation().refreshStatus(listener);
    }

    /**
     * Each call builds a new ECLCommerceError, so no two listeners share one error instance.
     */
    private ECCError createNotInitializedError() {
        return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderNotInitialized);
    }
}
