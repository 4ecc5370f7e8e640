/*
 * Declares the commands a card-reader state machine accepts, each naming the CardReader it acts on
 * and a listener type nested in CardReaderStateMachine that receives the outcome. The methods fall
 * into groups: lifecycle moves on the current state through a generic StateListener, start methods
 * that each open a specific state with a matching listener, calls that carry an in-progress
 * ECLCardReaderTransactionInterface forward, MAC and session-key operations, and a failure notice
 * with no reader. isAvailable is the only query, and the interface itself fixes no order of calls.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLMoney;

import java.util.EnumSet;
import java.util.List;

interface CardReaderStateMachineCommands {

    /**
     * These five lifecycle commands share one signature and all report through the same generic
     * StateListener.
     */
    void cancelState(CardReader reader, CardReaderStateMachine.StateListener listener);
    void closeState(CardReader reader, CardReaderStateMachine.StateListener listener);
    void resetState(CardReader reader, CardReaderStateMachine.StateListener listener);
    void resumeState(CardReader reader, CardReaderStateMachine.StateListener listener);
    void suspendState(CardReader reader, CardReaderStateMachine.StateListener listener);

    /**
     * The enter variants differ only in an extra argument: none, a boolean flag, or a Form.
     */
    void enterState(CardReader reader, CardReaderStateMachine.StateListener listener);
    void enterStateWithFlag(CardReader reader, CardReaderStateMachine.StateListener listener, boolean flag);
    void enterStateWithForm(CardReader reader, CardReaderStateMachine.StateListener listener, ECLCardReaderInterface.Form form);

    /**
     * Each start method pairs its inputs with a listener type specific to that state. For example,
     * card data takes the set of allowed card entry types, and PIN retrieval takes the
     * ECLMagStripeCardData passed as proxy.
     */
    void startConfirmAmount(CardReader reader, CardReaderStateMachine.ConfirmAmountStateListener listener, ECLMoney amount, ECLTransactionType tranType);
    void startDeviceStatus(CardReader reader, CardReaderStateMachine.DeviceStatusStateListener listener);
    void startDisconnected(CardReader reader, CardReaderStateMachine.DisconnectedStateListener listener);
    void startRetrieveCardData(CardReader reader, CardReaderStateMachine.RetrieveCardDataStateListener listener, EnumSet<ECLCardEntryType> cardEntryTypes);
    void startRetrievePin(CardReader reader, CardReaderStateMachine.RetrievePinStateListener listener, ECLMagStripeCardData proxy);
    void startRetrieveSignature(CardReader reader, CardReaderStateMachine.RetrieveSignatureStateListener listener);
    void startTransactionAuthorization(CardReader reader, CardReaderStateMachine.TransactionAuthorizationListener listener, ECLCardReaderTransactionInterface transactionInterface, ECLTransactionOutcome outcome);
    void startTransaction2(CardReader reader, CardReaderStateMachine.TransactionStateListener listener, ECLCardReaderTransactionDetails details);
    void startUpdateKeys(CardReader cardReader, CardReaderStateMachine.UpdateKeysStateListener listener, List<ECLPublicKeyData> publicKeyData, String masterKeyAlias);

    /**
     * attachReaderListener and reportReaderListenerError take an ECLCardReaderListener rather than
     * a state listener.
     */
    void attachReaderListener(CardReader reader, ECLCardReaderListener listener);
    /**
     * This method and the calls from completeCardTransaction on take a transaction already in
     * progress. All of them report through TransactionStateListener except finishTransaction,
     * which uses TransactionCompletedListener.
     */
    void continueTransactionWithFlag(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface, CardReaderStateMachine.TransactionStateListener listener, boolean finishMsrTransaction);
    void reportReaderListenerError(CardReader cardReader, ECLCardReaderListener listener, ECCError error);
    void completeCardTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLCardTransactionOutcome outcome, CardReaderStateMachine.TransactionStateListener listener);
    void completeEmvCardTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLEmvCardTransactionOutcome outcome, CardReaderStateMachine.TransactionStateListener listener);
    void finishTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLTransactionOutcome outcome, CardReaderStateMachine.TransactionCompletedListener listener);
    void failTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECCError error, CardReaderStateMachine.TransactionStateListener listener);
    void selectEmvApplication(CardReader cardReader, ECLCardReaderTransactionInterface transaction, ECLEmvApplication application, CardReaderStateMachine.TransactionStateListener listener);
    void sendSessionKeys(CardReader cardReader, ECLCardReaderTransactionInterface transaction, List<ECLSessionKey> sessionKeys, CardReaderStateMachine.TransactionStateListener listener);

    /**
     * The message data, security id and MAC value are passed as ECCSensitiveData, and each call
     * has its own listener type.
     */
    void calculateMacValue2(CardReader reader, ECLMacValueData.MacType macType, ECCSensitiveData messageData, boolean addIncrementFlag, CardReaderStateMachine.CalculateMacValueStateListener listener);
    void loadSessionKeys2(CardReader reader, List<ECLSessionKey> sessionKeys, CardReaderStateMachine.LoadSessionKeysStateListener listener);
    void validateMacValue2(CardReader reader, ECLMacValueData.MacType macType, ECCSensitiveData securityId, boolean addIncrementFlag, ECCSensitiveData macValue, CardReaderStateMachine.ValidateMacValueStateListener listener);

    /**
     * This is the only command that takes no CardReader argument.
     */
    void notifyTransactionFailed(ECCError error, CardReaderStateMachine.TransactionFailedListener listener);


    boolean isAvailable();
}
