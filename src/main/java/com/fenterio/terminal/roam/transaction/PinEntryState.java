/*
 * Handles the PIN-entry step. It keeps the card account number and a listener, and as the
 * PIN-entry response handler it forwards errors to that listener and reports the start as
 * PIN_ENTRY_STARTED. On entry it builds a PIN-entry request carrying the account number.
 * setListener must run after the response handler, configuration and connectivity helper are
 * injected, since it builds the request sender from them.
 */
package com.fenterio.terminal.roam.transaction;

import com.fenterio.terminal.roam.PinDataParser;
import com.fenterio.terminal.roam.Response;
import com.fenterio.terminal.roam.RuaWrapperStatus;
import com.fenterio.terminal.roam.operation.RuaOperation;
import com.fenterio.terminal.roam.request.callback.PinEntryResponseHandler;
import com.fenterio.terminal.roam.dto.RuaPinEntryRequest;
import com.fenterio.terminal.roam.error.RuaErrorMapper;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.transaction.listener.PinListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PinEntryState extends TransactionState implements PinEntryResponseHandler {

    private static final Logger logger = LoggerFactory.getLogger(PinEntryState.class);

    /**
     * Parser for PIN session data; resetPinSession returns it to its default by calling
     * parseDefault.
     */
    PinDataParser pinSession = new PinDataParser();

    private PinListener listener = null;

    private RuaErrorMapper errorMapper = new RuaErrorMapper();
    private RuaOperation requestSender = null;

    private String accountNumber = null;

    public void setListener(PinListener listener) {
        this.listener = listener;
        this.requestSender = new RuaOperation(this.getResponseHandler(),
                    getConfiguration(), getConnectivityHelper());
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.PIN_ENTRY;
    }

    @Override
    public void onEnter() {
        sendPinRequest();
    }

    @Override
    public void dispatchResponse(Response response) {
        logUnhandled(response);
    }

    /**
     * Must be set before entry, since the request takes whatever value is present then, including
     * null.
     */
    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    private void sendPinRequest() {
        RuaPinEntryRequest request = new RuaPinEntryRequest();
        request.setAccountNumber(accountNumber);
    }

    private void resetPinSession() {
        pinSession.parseDefault();
    }

    @Override
    public void onError(RuaWrapperError error) {
        listener.onError(error);
    }

    @Override
    public void onPinEntryStarted() {
        listener.onStatusChanged(RuaWrapperStatus.PIN_ENTRY_STARTED);
    }
}
