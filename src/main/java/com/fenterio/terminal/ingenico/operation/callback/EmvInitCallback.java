package com.fenterio.terminal.ingenico.operation.callback;

/**
 * The transaction state's side of EmvTransactionInitiationListener: it hears of the request as onEmvInitiated.
 */
public interface EmvInitCallback extends EmvTransactionInitiationListener {

	void onEmvInitiated();

	@Override
	default void onEmvTransactionInitiated() {
		onEmvInitiated();
	}
}
