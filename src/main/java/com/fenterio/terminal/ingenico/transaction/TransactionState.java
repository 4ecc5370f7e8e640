/*
 * Base class for each step of the transaction flow. Subclasses name their flow step and act on
 * entry, and may override the hooks for device messages, card results, errors and saved state,
 * whose defaults do nothing or log. The flags default to ready, retryable, not cancellable and not
 * skippable.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoCardReadResult;
import com.fenterio.terminal.ingenico.CardStatusResponse;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelperProvider;
import com.fenterio.terminal.ingenico.ResponseHandler;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.alnolix.rba_sdk.MESSAGE_ID;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TransactionState  {
    /**
     * Created from the runtime class, so log lines carry the concrete state's name.
     */
    protected final Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * Fetched once per instance, when the state object is created.
     */
    private IngenicoConfigurationHelper configHelper = IngenicoConfigurationHelperProvider.getConfigurationHelper();

    /**
     * @return the transaction flow step this state represents
     */
    public abstract TransactionFlowState getFlowState();

    /**
     * Called on entering the state.
     */
    public abstract void onEnter();

    /**
     * Default for states with no device messages: each message is logged at info level.
     */
    public void handleMessage(MESSAGE_ID message) {
        logUnhandledMessage(message);
    }

    protected void logUnhandledMessage(MESSAGE_ID message) {
        logger.info(String.format("Message not handled by state (%s)", message));
    }

    protected IngenicoConfigurationHelper getConfigHelper() {
        return configHelper;
    }

    public void restoreState(Map<String, Object> params) {

    }

    public void handleCardReadResult(IngenicoCardReadResult cardReadResult) {

    }

    public void handleCardStatus(CardStatusResponse cardStatus) {

    }

    protected void handleResponse(ResponseHandler handler) {

    }

    /**
     * Returns false unless overridden; getData likewise returns null by default.
     */
    public boolean handleError(IngenicoRbaWrapperError error) {
        return false;
    }

    public Map<String, Object> getData() {
        return null;
    }

    public boolean isReady() {
        return true;
    }

    public boolean isCancellable() {
        return false;
    }

    public boolean isSkippable() {
        return false;
    }

    public boolean isRetryable() {
        return true;
    }
}
