package com.fenterio.terminal.ingenico.gratuity;

/**
 * This terminal state handles when the gratuity entry flow has completely
 * finished.
 */
public class FinalizedState extends GratuityState {



    @Override
    public GratuityFlowState getState() {
        return GratuityFlowState.FINALIZED;
    }

    @Override
    public void start() {

    }

    /**
     * A finalized flow cannot be resumed by navigating back.
     */
    @Override
    public boolean canNavigateBack() {
        return false;
    }

}
