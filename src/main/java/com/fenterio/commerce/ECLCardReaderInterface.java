/*
 * Every operation returns nothing, except the state queries: isConnectedAndInitialized,
 * getAttributesForInitializedCardReader, isUpToDate, getName and indicatesCannotConnect. Each
 * operation outside the lifecycle takes its own listener for its result. Lifecycle results go to
 * the listeners added with addConnectionListener, so a listener must be registered before
 * connectAndInitialize is called if it is to see that call's events. A transaction starts from a
 * listener and a details object, and the caller then drives each later step by handing the reader
 * that transaction.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLMoney;

import java.util.EnumSet;
import java.util.List;

/**
 * One card reader: its lifecycle (connect, update, reset, reboot, disconnect), transactions, and
 * the operations it runs outside a transaction. Results arrive through the listener each call
 * names, or through the connection listeners for the lifecycle calls.
 */
public interface ECLCardReaderInterface extends ECLDeviceInterface {

    /**
     * The forms a reader can show.
     */
    enum Form {
        WAIT,
        THANK_YOU,
        PROCESSING,
        CANCELED,
        APPROVED,
        DECLINED
    }

    boolean indicatesCannotConnect(ECCError error);
    void addConnectionListener(ECLCardReaderListener listener);
    void removeConnectionListener(ECLCardReaderListener listener);
    void connectAndInitialize(boolean refreshOnly);
    void disconnect();
    void update(boolean required);
    void reset();
    void reboot();
    void startTransaction(ECLCardReaderTransactionListener listener, ECLCardReaderTransactionDetails details);
    /**
     * Each of these transaction calls passes the transaction it concerns, together with that
     * step's data or error: stop on error, EMV or magstripe outcome, selected application, session
     * keys or cancel.
     */
    void stopTransactionDueToError(ECLCardReaderTransactionInterface transaction, ECCError error);
    void receivedEmvOutcomeForTransaction(ECLCardReaderTransactionInterface transaction, ECLEmvCardTransactionOutcome outcome);
    void receivedMagStripeOutcomeForTransaction(ECLCardReaderTransactionInterface transaction, ECLCardTransactionOutcome outcome);
    void applicationSelectedForTransaction(ECLCardReaderTransactionInterface transaction, ECLEmvApplication application);
    void retrievedAccountSessionKeysForTransaction(ECLCardReaderTransactionInterface transaction, List<ECLSessionKey> keys);
    void cancelTransaction(ECLCardReaderTransactionInterface transaction);
    void retrieveCardData(ECLCardReaderRetrieveCardDataListener listener, EnumSet<ECLCardEntryType> cardEntryTypes);
    void retrievePin(ECLCardReaderRetrievePinListener listener, ECLMagStripeCardData cardData);
    void retrieveSignature(ECLCardReaderRetrieveSignatureListener listener);
    void confirmAmount(ECLCardReaderConfirmAmountListener listener, ECLMoney amount, ECLTransactionType type);
    void showForm(ECLCardReaderShowFormListener listener, Form form);
    void updateKeys(ECLCardReaderUpdateKeysListener listener, List<ECLPublicKeyData> keys, String locale);
    /**
     * The key serial number is passed as sensitive data. validateMacValue takes the same inputs
     * plus the expected MAC result to check against.
     */
    void calculateMacValue(ECLMacValueData.MacType macType, ECCSensitiveData keySerialNumber, boolean encryptInput, ECLCardReaderCalculateMacValueListener listener);
    void validateMacValue(ECLMacValueData.MacType macType, ECCSensitiveData keySerialNumber, boolean encryptInput, ECCSensitiveData expectedMacResult, ECLCardReaderValidateMacValueListener listener);
    void loadSessionKeys(List<ECLSessionKey> keys, ECLCardReaderLoadSessionKeysListener listener);
    boolean isConnectedAndInitialized();
    ECLCardReaderAttributes getAttributesForInitializedCardReader();
    /**
     * Declares the checked ECLCommerceException, so callers must catch or rethrow it, unlike the
     * other state queries.
     */
    boolean isUpToDate() throws ECLCommerceException;
    String getName();
}
