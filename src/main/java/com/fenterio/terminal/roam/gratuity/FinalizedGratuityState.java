/*
 * Terminal state reached once a tip is settled: it reports FINALIZED, refuses cancellation and
 * does nothing when executed.
 */
package com.fenterio.terminal.roam.gratuity;

public class FinalizedGratuityState extends GratuityState {

	public FinalizedGratuityState() {
		super();
	}

	@Override
	public GratuityFlowState getState() {
        return GratuityFlowState.FINALIZED;
    }

	@Override
	public boolean isCancellable() {
		return false;
	}

	@Override
	public void execute() {

	}
}
