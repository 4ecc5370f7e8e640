package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Told when the terminal has been asked for the authorization answer, or why it could not be.
 */
public interface AuthorizationResponseCallback {

	void onAuthorizationResponseStarted();

	void onError(IngenicoRbaWrapperError error);
}
