/*
 * Card-reader facade that forwards most requests to its own CardReaderStateMachine, passing itself
 * so the current state can reach the device implementation through getImplementation. Queries
 * about device properties, language and production mode go straight to the implementation instead.
 * Stopping a transaction uses two flags: startTransaction marks a transaction in progress, a
 * stopTransaction that arrives before the state machine calls setActiveTransaction is recorded in
 * stopPending, and setActiveTransaction then replays it. The methods that change these fields are
 * synchronized on the reader, so the flags and the active transaction change together.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;

import java.util.EnumSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CardReader implements ECLCardReaderInterface {

    private static final Logger LOG = LoggerFactory.getLogger(CardReader.class);
    private CardReaderImplInterface implementation;
    private CardReaderStateMachine stateMachine;
    /**
     * Set by the state machine through setActiveTransaction; stopTransaction cancels it when it is
     * present.
     */
    private ECLCardReaderTransactionInterface activeTransaction;
    /**
     * True from startTransaction until setActiveTransaction or stopTransactionDueToError, the
     * window in which no active transaction exists yet to cancel.
     */
    private volatile boolean transactionInProgress = false;
    /**
     * Records a stop requested during that window so setActiveTransaction can apply it once the
     * transaction exists.
     */
    private volatile boolean stopPending = false;
    protected ECLDispatcher dispatcher;

    public CardReader(ECLDispatcher dispatcher, CardReaderImplInterface implementation) {
        this.implementation = implementation;
        this.dispatcher = dispatcher;
        // Each reader owns its state machine, built on the same dispatcher the reader holds.
        this.stateMachine = new CardReaderStateMachine(dispatcher);
    }

    /**
     * CardReaderConnectedState uses this to decide whether an update may start in that state.
     */
    public boolean canUpdateWhileDisconnected2() {
        return getImplementation().canUpdateWhileDisconnected();
    }

    @Override
    public boolean indicatesCannotConnect(ECCError error) {
        return getImplementation().indicatesCannotConnect(error);
    }

    //-- ECLCardReaderInterface

    @Override
    public void addConnectionListener(ECLCardReaderListener listener) {
        stateMachine.addCardReaderListener(listener);
    }

    @Override
    public void removeConnectionListener(ECLCardReaderListener listener) {
        stateMachine.removeCardReaderListener(listener);
    }

    @Override
    public void connectAndInitialize(boolean refreshOnly) {
        // CardReaderConnectedState also calls this with refreshOnly true when a listener is
        // attached while connected.
        stateMachine.connectCardReader(this, refreshOnly);
    }

    @Override
    public void disconnect() {
        stateMachine.disconnectCardReader(this);
    }

    @Override
    public void update(boolean required) {
        stateMachine.updateCardReader(this, required);
    }

    @Override
    public void reset() {
        stateMachine.resetCardReader(this);
    }

    @Override
    public void reboot() {
        stateMachine.rebootCardReader(this);
    }

    @Override
    public synchronized void startTransaction(ECLCardReaderTransactionListener listener, ECLCardReaderTransactionDetails details) {
        transactionInProgress = true;
        // Cleared so a stop requested for an earlier transaction is not replayed on this one.
        stopPending = false;
        stateMachine.startTransaction(this, listener, details);
    }

    @Override
    public synchronized void stopTransactionDueToError(ECLCardReaderTransactionInterface transaction, ECCError error) {
        // Both flags are reset so a deferred stop is not applied after the transaction has already
        // failed.
        transactionInProgress = false;
        stopPending = false;
        stateMachine.failTransaction(this, transaction, error);
    }

    @Override
    public void receivedEmvOutcomeForTransaction(ECLCardReaderTransactionInterface transaction, ECLEmvCardTransactionOutcome outcome) {
        stateMachine.handleEmvTransactionOutcome(this, transaction, outcome);
    }

    @Override
    public void receivedMagStripeOutcomeForTransaction(ECLCardReaderTransactionInterface transaction, ECLCardTransactionOutcome outcome) {
        stateMachine.handleMagStripeTransactionOutcome(this, transaction, outcome);
    }

    @Override
    public void applicationSelectedForTransaction(ECLCardReaderTransactionInterface transaction, ECLEmvApplication application) {
        stateMachine.selectEmvApplication(this, transaction, application);
    }

    @Override
    public void retrievedAccountSessionKeysForTransaction(ECLCardReaderTransactionInterface transaction, List<ECLSessionKey> keys) {
        stateMachine.loadTransactionSessionKeys(this, transaction, keys);
    }

    /**
     * With an active transaction it is canceled now, passing completeTransaction through with the
     * final flag false; while a transaction is still starting, the request is deferred through
     * stopPending; otherwise nothing happens.
     */
    public synchronized void stopTransaction(boolean completeTransaction) {
        if (activeTransaction != null) {
            stateMachine.cancelTransaction(this, activeTransaction, completeTransaction, false);
        } else if (transactionInProgress) {
            stopPending = true;
        }
    }

    @Override
    public synchronized void cancelTransaction(ECLCardReaderTransactionInterface transaction) {
        // Unlike stopTransaction, this targets the given transaction directly and passes
        // completeTransaction false with the final flag true.
        stateMachine.cancelTransaction(this, transaction, false, true);
    }

    @Override
    public void retrieveCardData(ECLCardReaderRetrieveCardDataListener listener, EnumSet<ECLCardEntryType> cardEntryTypes) {
        stateMachine.retrieveCardData(this, cardEntryTypes, listener);
    }

    @Override
    public void retrievePin(ECLCardReaderRetrievePinListener listener, ECLMagStripeCardData cardData) {
        stateMachine.retrievePin(this, cardData, listener);
    }

    @Override
    public void retrieveSignature(ECLCardReaderRetrieveSignatureListener listener) {
        stateMachine.retrieveSignature(this, listener);
    }

    @Override
    public void confirmAmount(ECLCardReaderConfirmAmountListener listener, ECLMoney amount, ECLTransactionType type) {
        stateMachine.confirmAmount(this, listener, amount, type);
    }

    @Override
    public void showForm(ECLCardReaderShowFormListener listener, Form form) {
        stateMachine.showForm(this, listener, form);
    }

    @Override
    public void updateKeys(ECLCardReaderUpdateKeysListener listener, List<ECLPublicKeyData> keys, String locale) {
        stateMachine.updateKeys(this, keys, locale, listener);
    }

    @Override
    public void calculateMacValue(ECLMacValueData.MacType macType, ECCSensitiveData keySerialNumber, boolean encryptInput,
                                  ECLCardReaderCalculateMacValueListener listener) {
        stateMachine.calculateMacValue(this, macType, keySerialNumber, encryptInput, listener);
    }

    @Override
    public void validateMacValue(ECLMacValueData.MacType macType, ECCSensitiveData keySerialNumber, boolean encryptInput,
                                 ECCSensitiveData expectedMacResult, ECLCardReaderValidateMacValueListener listener) {
        stateMachine.validateMacValue(this, macType, keySerialNumber, encryptInput, expectedMacResult, listener);
    }

    @Override
    public void loadSessionKeys(List<ECLSessionKey> keys, ECLCardReaderLoadSessionKeysListener listener) {
        stateMachine.loadSessionKeys(this, keys, listener);
    }

    public ECLLanguageInformation setLanguage(ECLLanguageInformation language){
        return getImplementation().setCurrentLanguage(language);
    }

    public ECLLanguageInformation resetLanguage(){
        return getImplementation().resetCurrentLanguage();
    }

    public void releaseLanguage(){
         getImplementation().currentLanguageNotNeededAnymore();
    }

    CardReaderTransaction getActiveTransaction() {
        // The cast requires every active transaction to be a CardReaderTransaction; any other
        // implementation throws ClassCastException here.
        return (CardReaderTransaction) activeTransaction;
    }

    /**
     * Example: startTransaction, then stopTransaction before the state machine reports the
     * transaction, sets stopPending; here the new transaction is then canceled with
     * completeTransaction false. The nested stopTransaction call works because Java monitors are
     * reentrant. If the argument is null, the replayed stop finds nothing to cancel, since
     * transactionInProgress was just cleared, and the pending stop is dropped.
     */
    synchronized void setActiveTransaction(ECLCardReaderTransactionInterface transaction) {
        this.activeTransaction = transaction;
        transactionInProgress = false;
        if (stopPending) {
            stopTransaction(false);
            stopPending = false;
        }
    }

    //-- ECLCardReaderInterface

    @Override
    public boolean isConnectedAndInitialized() {
        // Connected and initialized is reported exactly when the state machine is idle.
        return stateMachine.isIdle();
    }

    @Override
    public ECLCardReaderAttributes getAttributesForInitializedCardReader() {
        return getImplementation().getAttributesForInitializedCardReader();
    }

    @Override
    public boolean isUpToDate() throws ECLCommerceException {
        return getImplementation().isUpToDate();
    }

    @Override
    public String getName() {
        return implementation.getName();
    }

    @Override
    public boolean isNameEqual(String name) {
        // Case-insensitive: a null argument throws NullPointerException, while a null reader name
        // gives false.
        return name.equalsIgnoreCase(getName());
    }

    /**
     * State handlers such as CardReaderConnectedState receive this reader and call through here to
     * drive the device.
     */
    CardReaderImplInterface getImplementation() {
        return implementation;
    }

    @Override
    public boolean isCapableOfPairing() {
        return getImplementation().isCapableOfPairing();
    }

    @Override
    public void pair(ECLDevicePairingListener listener) {
        stateMachine.pairCardReader(this, listener);
    }

    void setProduction(boolean production) {
        getImplementation().setIsProduction(production);
    }

    //-- device status

    @Override
    public void deviceWillBeReleased() {
        getImplementation().deviceWillBeReleased();
    }

    @Override
    public void addStatusListener(ECLDeviceStatusListener listener) {
        stateMachine.addDeviceStatusListener(listener);
    }

    @Override
    public void removeStatusListener(ECLDeviceStatusListener listener) {
        stateMachine.removeDeviceStatusListener(listener);
    }

    @Override
    public void refreshStatus() {
        stateMachine.refreshDeviceStatus(this);
    }
}
