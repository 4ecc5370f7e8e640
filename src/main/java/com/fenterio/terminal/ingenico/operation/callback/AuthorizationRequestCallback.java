package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Told when the terminal has been asked for an online authorization, or why it could not be.
 */
public interface AuthorizationRequestCallback {

	void onOnlineAuthorization();

	void onError(IngenicoRbaWrapperError error);
}
