/*
 * Final configuration checker state; it keeps the base isTerminal false, so
 * ConfigurationCheckerFlow.start on a finished flow goes straight to onDone.
 */
package com.fenterio.terminal.ingenico.transaction;

public class FinalizedState2 extends ConfigurationCheckerState {
    @Override
    public ConfigurationCheckerFlowState getState() {
        return ConfigurationCheckerFlowState.FINALIZED;
    }

    @Override
    public void enter() {

    }

    @Override
    public boolean canExit() {
        return true;
    }
}
