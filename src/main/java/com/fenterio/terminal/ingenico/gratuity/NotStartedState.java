package com.fenterio.terminal.ingenico.gratuity;

import com.alnolix.rba_sdk.MESSAGE_ID;

/**
 * This terminal state handles the beginning of the gratuity state flow
 * before it begins.
 */
public class NotStartedState extends GratuityState {

    @Override
    public GratuityFlowState getState() {
        return GratuityFlowState.NOT_STARTED;
    }

    /**
     * This state should not handle any events.
     * {@inheritDoc}
     */
    @Override
    public void handleMessage(MESSAGE_ID id) {
        this.handleUnhandledMessage(id);
    }

    @Override
    public void start() {

    }

    /**
     * Reporting terminal lets GratuityFlowController.start begin a flow from this initial state.
     */
    @Override
    public boolean isTerminal() {
        return true;
    }

}
