package com.fenterio.terminal.ingenico.operation.callback;

/**
 * The transaction state's side of EmvAuthorizationResponseListener: it hears of the request as onAuthResponseSent.
 */
public interface EmvAuthResponseCallback extends EmvAuthorizationResponseListener {

	void onAuthResponseSent();

	@Override
	default void onAuthorizationResponseSent() {
		onAuthResponseSent();
	}
}
