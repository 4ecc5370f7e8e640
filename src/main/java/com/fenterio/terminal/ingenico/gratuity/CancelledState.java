package com.fenterio.terminal.ingenico.gratuity;

/**
 * This terminal state handles when the gratuity entry flow has been cancelled
 */
public class CancelledState extends GratuityState {

    @Override
    public GratuityFlowState getState() {
        return GratuityFlowState.CANCELLED;
    }

    @Override
    public void start() {

    }

    /**
     * A cancelled flow cannot be resumed by navigating back.
     */
    @Override
    public boolean canNavigateBack() {
        return false;
    }

}
