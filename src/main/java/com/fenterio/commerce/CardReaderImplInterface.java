/*
 * Declares the device-specific operations that card reader states reach through
 * reader.getImplementation(): connection lifecycle, updates, card data, PIN, signature and amount
 * prompts, transaction outcomes and cancellation at each stage, key and MAC work, language
 * selection and disconnect notification. Most operations return void and report through the
 * CardReaderStateMachine listener passed in. The shown states usually call started() on that
 * listener before delegating. A few queries return values directly.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;

import java.util.EnumSet;
import java.util.List;

interface CardReaderImplInterface {
    void connect(CardReaderStateMachine.StateListener listener);
    /**
     * The initialized state's enterStateWithFlag passes its forceAnnounceUpdates flag in as
     * forceDownload.
     */
    void update( final CardReaderStateMachine.StateListener listener, final boolean forceDownload);
    boolean canUpdateWhileDisconnected();
    String getName();
    /**
     * Callers must handle ECLCommerceException separately from a false result.
     */
    boolean isUpToDate() throws ECLCommerceException;
    void disconnect(CardReaderStateMachine.StateListener listener);
    ECLCardReaderAttributes getAttributesForInitializedCardReader();
    void initialize(CardReaderStateMachine.StateListener listener);
    void reset(CardReaderStateMachine.StateListener listener);
    void reboot(CardReaderStateMachine.StateListener listener);
    void retrieveCardData(CardReaderStateMachine.RetrieveCardDataStateListener listener, EnumSet<ECLCardEntryType> multiInputCardDataSourceTypes);
    void retrievePin(CardReaderStateMachine.RetrievePinStateListener listener, final ECLMagStripeCardData retrieveMagStripeCardData);
    void retrieveSignature(CardReaderStateMachine.RetrieveSignatureStateListener listener);
    void confirmAmount(CardReaderStateMachine.ConfirmAmountStateListener listener, ECLMoney amountToConfirm, ECLTransactionType amountType);
    void startTransaction(CardReader readerInstance, CardReaderStateMachine.TransactionStateListener listener, ECLCardReaderTransactionDetails transactionDetails);
    /**
     * The waiting-on-EMV-response state sends completed EMV outcomes here after calling
     * handlingEmvTransactionOutcome on the same listener.
     */
    void handleEmvTransactionOutcome(CardReaderStateMachine.TransactionStateListener listener, CardReaderTransaction transaction, ECLEmvCardTransactionOutcome outcome);
    /**
     * Receives every EMV failure whose error is not an ECLCommerceError coded
     * ECLTransportCommunicationFailure, plus the incorrect-continuation error made when a magnetic
     * stripe outcome arrives during an EMV wait.
     */
    void handleEmvTransactionOutcomeError(CardReaderStateMachine.TransactionStateListener listener, CardReaderTransaction transaction, ECCError error);
    /**
     * Reached only for an ECLCommerceError whose code is ECLTransportCommunicationFailure while an
     * EMV outcome is awaited.
     */
    void handleEmvTransactionTransportCommunicationError(CardReaderStateMachine.TransactionStateListener listener, CardReaderTransaction transaction, ECCError error);
    void handleEmvApplicationSelectionError(CardReaderStateMachine.TransactionStateListener listener, CardReaderTransaction transaction, ECCError error);
    void handleEmvApplicationSelection(CardReaderStateMachine.TransactionStateListener listener, CardReaderTransaction transaction, ECLEmvApplication emvApplication);
    void handleErrorBeforeInteraction(CardReaderStateMachine.TransactionStateListener listener, CardReaderTransaction transaction, ECCError error);
    void cancelTransactionWaitingForStartOnCardReader(CardReaderStateMachine.TransactionStateListener listener, CardReaderTransaction transaction);
    /**
     * The error-while-waiting state calls this when the recorded error is ECLOnDemandDisconnect;
     * by then the outcome already carries that error and has been reversed if it was approved.
     */
    void cancelTransactionAfterEmvAuthorizationWithOutcome(CardReaderStateMachine.TransactionStateListener listener, CardReaderTransaction transaction, ECLTransactionOutcome outcome);
    void cancelTransactionAfterEmvAuthorization(CardReaderStateMachine.TransactionStateListener listener, CardReaderTransaction transaction);
    void cancelTransactionWaitingOnMagStripeOutcome(CardReaderStateMachine.TransactionStateListener listener, CardReaderTransaction transaction, boolean forceCancel);
    /**
     * continueTransactionWithFlag in the waiting-on-EMV state calls this before it notifies the
     * listener, passing forceCancel through unchanged.
     */
    void cancelTransactionWaitingOnEmvOutcome(CardReaderStateMachine.TransactionStateListener listener, CardReaderTransaction transaction, boolean forceCancel);
    void cancelEmvApplicationSelection(CardReaderStateMachine.TransactionStateListener listener, CardReaderTransaction transaction);
    void handleMagStripeTransactionOutcome(CardReaderStateMachine.TransactionStateListener listener, CardReaderTransaction transaction, ECLCardTransactionOutcome magStripeCardTransactionOutcome);
    void handleMagStripeTransactionOutcomeError(CardReaderStateMachine.TransactionStateListener listener, CardReaderTransaction transaction, ECCError error);
    boolean indicatesCannotConnect(ECCError error);
    void showForm(CardReaderStateMachine.StateListener listener, ECLCardReaderInterface.Form form);

    void updateKeys(CardReaderStateMachine.UpdateKeysStateListener listener, List<ECLPublicKeyData> publicKeys, String publicKeyId);
    void calculateMacValue(final ECLMacValueData.MacType macType, final ECCSensitiveData messageData, final boolean kxPrintable, final CardReaderStateMachine.CalculateMacValueStateListener listener);
    void validateMacValue(final ECLMacValueData.MacType macType, final ECCSensitiveData hardwareId, final boolean kxPrintable, final ECCSensitiveData macValue, final CardReaderStateMachine.ValidateMacValueStateListener listener);
    void loadSessionKeys(List<ECLSessionKey> sessionKeys, CardReaderStateMachine.LoadSessionKeysStateListener listener);

    ECLLanguageInformation resetCurrentLanguage();
    ECLLanguageInformation setCurrentLanguage(ECLLanguageInformation supportedLanguage);
    void currentLanguageNotNeededAnymore();

    void addDisconnectListener(DisconnectListener listener);
    void removeDisconnectListener(DisconnectListener listener);

    void setIsProduction(boolean isProduction);

    /**
     * Callback registered with addDisconnectListener and dropped with removeDisconnectListener.
     */
    interface DisconnectListener {
        void onDisconnect();
    }

    void deviceWillBeReleased();
    boolean isCapableOfPairing();
    /**
     * The shown states call this from closeState, passing the state listener unchanged and without
     * calling started() first.
     */
    void pair(CardReaderStateMachine.StateListener startListener);

    /**
     * The initialized and initializing states call this from startDeviceStatus after calling
     * started() on the same listener.
     */
    void refreshStatus(CardReaderStateMachine.DeviceStatusStateListener listener);
}
