/*
 * Base type for configuration checker states: subclasses name their ConfigurationCheckerFlowState
 * and define enter(), while the defaults log unhandled messages, ignore events, return false from
 * handleError, allow exit and report non-terminal.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.ResponseHandler;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.alnolix.rba_sdk.MESSAGE_ID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ConfigurationCheckerState {

    /**
     * Built from getClass(), so warnings name the concrete subclass.
     */
    private final Logger log = LoggerFactory.getLogger(getClass());

    public void handleMessage(MESSAGE_ID messageId) {
        unhandledMessage(messageId);
    }

    protected void unhandledMessage(MESSAGE_ID id) {
        log.warn(String.format("Message not handled by state (%s)", id));
    }

    public abstract ConfigurationCheckerFlowState getState();


    protected void handleEvent(ResponseHandler responseHandler) {

    }

    public boolean handleError(IngenicoRbaWrapperError error) {
        return false;
    }

    public abstract void enter();

    public boolean canExit() {
        return true;
    }

    /**
     * ConfigurationCheckerFlow.start runs the check only when this returns true.
     */
    public boolean isTerminal() {
        return false;
    }

}
