/*
 * Initial configuration checker state with no work on entry.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.alnolix.rba_sdk.MESSAGE_ID;

public class NotStartedState extends ConfigurationCheckerState {
    @Override
    public ConfigurationCheckerFlowState getState() {
        return ConfigurationCheckerFlowState.NOT_STARTED;

    }

    /**
     * Returning true here lets ConfigurationCheckerFlow.start begin the session-key check.
     */
    @Override
    public boolean isTerminal() {
        return true;
    }

    @Override
    public void handleMessage(MESSAGE_ID messageId) {
        unhandledMessage(messageId);
    }

    @Override
    public void enter() {

    }
}
