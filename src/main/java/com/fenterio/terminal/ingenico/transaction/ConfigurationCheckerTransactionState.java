/*
 * Transaction step that runs a ConfigurationCheckerFlow and relays its callbacks to a
 * SessionKeyListener. start() builds the flow and subscribes this object, and onEnter starts it.
 * Required keys go out as onSessionKeysReceived and a finished check as onSessionKeysRequested,
 * status updates and errors pass straight through, and onDone and onCancel are ignored.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.terminal.ingenico.EventCallbackHandler2;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.listener.SessionKeyListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationCheckerTransactionState extends TransactionState implements SessionKeyFlowListener {
    private static final Logger log = LoggerFactory.getLogger(ConfigurationCheckerTransactionState.class);

    private IngenicoRbaErrorMapper errorMapper = new IngenicoRbaErrorMapper();
    /**
     * Set by start(); every relayed callback dereferences it without a null check.
     */
    SessionKeyListener listener = null;

    private ConfigurationCheckerFlow configurationChecker = null;

    /**
     * Must precede onEnter, which calls the flow built here.
     */
    public void start(SessionKeyListener listener, EventCallbackHandler2 processorRegistry) {
        this.listener = listener;

        // Each start() call builds a fresh flow in NotStartedState, so the next onEnter runs the
        // check again.
        configurationChecker = new ConfigurationCheckerFlow(processorRegistry);
        configurationChecker.setListener(this);
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.CONFIGURATION_CHECKER;
    }

    @Override
    public void onEnter() {
        startConfigurationChecker();
    }

    @Override
    public void handleMessage(MESSAGE_ID messageId) {
        // Any terminal message is logged at error level and otherwise dropped.
        log.error("*** ConfigurationCheckerTransactionState - Unexpected Message: " + messageId.name());
    }


    private void startConfigurationChecker() {
        configurationChecker.start();
    }

    @Override
    public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
        listener.onStatusUpdate(status);
    }

    @Override
    public void onSessionKeys(EnumSet<ECLSessionKeyType> requiredKeys) {
        listener.onSessionKeysReceived(requiredKeys);
    }

    @Override
    public void onReady() {
        listener.onSessionKeysRequested();
    }

    @Override
    public void onError(IngenicoRbaWrapperError error) {
        listener.onError(error);
    }

    @Override
    public void onDone() {

    }

    @Override
    public void onCancel() {

    }

}
