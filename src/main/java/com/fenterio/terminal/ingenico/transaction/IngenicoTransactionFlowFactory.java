/*
 * Keeps the event callback handler and connection poller given at construction, and passes both to
 * a newly created DefaultTransactionFlow on every call.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.ConnectionPoller;
import com.fenterio.terminal.ingenico.EventCallbackHandler2;

public class IngenicoTransactionFlowFactory {

	private final EventCallbackHandler2 wrapper;
	private final ConnectionPoller connectionPoller;
	
	public IngenicoTransactionFlowFactory(
			EventCallbackHandler2 wrapper,
			ConnectionPoller connectionPoller) {
		this.wrapper = wrapper;
		this.connectionPoller = connectionPoller;
	}

	public DefaultTransactionFlow getDefaultTransactionFlow() {
		return new DefaultTransactionFlow(this.wrapper, this.connectionPoller);
	}
}
