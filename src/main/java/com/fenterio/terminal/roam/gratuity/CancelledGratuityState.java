/*
 * Terminal state reached after the flow is cancelled: it reports CANCELLED, refuses cancellation
 * and does nothing when executed.
 */
package com.fenterio.terminal.roam.gratuity;

public class CancelledGratuityState extends GratuityState {

	public CancelledGratuityState() {
		super();
	}

	@Override
	public GratuityFlowState getState() {
        return GratuityFlowState.CANCELLED;
    }

	@Override
	public boolean isCancellable() {
		return false;
	}

	@Override
	public void execute() {

	}
}
