/*
 * Drives the amount confirmation step: the device is asked to show the amount for approval, and
 * its form reply becomes a verified or rejected result, or an error, for the listener. start wires
 * the listener and an IngenicoOperation that reports back through this object's callbacks.
 * setAmount and setTransactionType fill the request, and onEnter sends it. The answer arrives
 * later as an M24 form entry message in handleMessage, which reads the exit type and key id from
 * the SDK's parameter store.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoShowFormExitStatus;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.keys.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.callback.AmountVerificationCallback;
import com.fenterio.terminal.ingenico.transaction.listener.AmountVerificationListener;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;
import com.alnolix.rba_sdk.RBA_API;

public class AmountVerificationState extends TransactionState implements AmountVerificationCallback {
    private IngenicoRbaErrorMapper errorMapper = new IngenicoRbaErrorMapper();

    private AmountVerificationListener listener = null;
    private IngenicoOperation rbaApi = null;
    private ECLMoney amount = null;
    private IngenicoTransactionType transactionType;

    /**
     * Must run before onEnter or handleMessage, since both use the listener and operation without
     * null checks. Registering this object as the amount form listener routes
     * onAmountVerificationStarted and onError back here.
     */
    public void start(IngenicoRbaWrapper rbaWrapper, AmountVerificationListener listener) {
        this.listener = listener;
        this.rbaApi = new IngenicoOperation(rbaWrapper);
        this.rbaApi.setAmountFormListener(this);
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.AMOUNT_VERIFICATION;
    }

    @Override
    public void onEnter() {
        sendVerificationRequest();
    }

    @Override
    public void handleMessage(MESSAGE_ID id) {
        if (id == MESSAGE_ID.M24_FORM_ENTRY) {
            // The exit type decides the branch; a key id is only read when the form exited
            // successfully.
            String show_form_exitstatus = RBA_API.GetParam(PARAMETER_ID.P24_RES_EXIT_TYPE);
            IngenicoShowFormExitStatus exitStatus = IngenicoShowFormExitStatus.getExitStatusById(show_form_exitstatus);
            if (exitStatus == IngenicoShowFormExitStatus.SUCCESS) {
                String keyId = RBA_API.GetParam(PARAMETER_ID.P24_RES_KEYID);
                // Y or a carriage return counts as approval and N as rejection, compared ignoring
                // case. The escape key id is reported as a device cancellation, and any other key
                // id produces no callback at all.
                if ("Y".equalsIgnoreCase(keyId) || "\r".equalsIgnoreCase(keyId)) {
                    this.listener.onAmountVerified(new IngenicoAmountVerificationResponse(true));
                } else if ("N".equalsIgnoreCase(keyId)) {
                    this.listener.onAmountVerified(new IngenicoAmountVerificationResponse(false));
                } else if ("\u001B".equalsIgnoreCase(keyId)) {
                    this.listener.onError(IngenicoRbaWrapperError.AmountVerificationError.CancelledOnDevice);
                }
            } else {
                // An exit status id of "8" is passed over with no callback; every other
                // non-success status is mapped to a wrapper error.
                if (!"8".equals(show_form_exitstatus)) {
                    IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertShowFormErrorToWrapperError(exitStatus);
                    listener.onError(error);
                }
            }
        } else {
            logUnhandledMessage(id);
        }
    }

    public void setTransactionType(IngenicoTransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public void setAmount(ECLMoney amount) {
        this.amount = amount;
    }

    /**
     * Reads the amount and type set earlier, so the setters must run before onEnter or the request
     * is built with null values.
     */
    private void sendVerificationRequest() {
        IngenicoAmountVerificationRequest request = new IngenicoAmountVerificationRequest();
        request.setFinalAmount(amount);
        request.setTransactionType(transactionType);
        rbaApi.verifyAmount(request);
    }

    @Override
    public void onError(IngenicoRbaWrapperError error) {
        this.listener.onError(error);
    }

    @Override
    public void onAmountVerificationStarted() {
        listener.onStatusUpdate(IngenicoRbaWrapperStatus.AMOUNT_CONFIRMATION_STARTED);
    }
}
