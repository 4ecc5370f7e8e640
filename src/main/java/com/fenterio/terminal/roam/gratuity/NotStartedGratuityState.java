/*
 * State a flow holds before it is first started. isInitial returns true, which is the condition
 * under which GratuityFlow.start begins quick-value selection; execute does nothing and responses
 * are only logged.
 */
package com.fenterio.terminal.roam.gratuity;

import com.fenterio.terminal.roam.Response;

public class NotStartedGratuityState extends GratuityState {

	public NotStartedGratuityState() {
	}

	@Override
	public GratuityFlowState getState() {
        return GratuityFlowState.NOT_STARTED;
    }

	@Override
	public void onResponse(Response response) {
		logUnhandledResponse(response);
	}

	@Override
	public void execute() {
	}

	@Override
	public boolean isInitial() {
		return true;
	}
}
