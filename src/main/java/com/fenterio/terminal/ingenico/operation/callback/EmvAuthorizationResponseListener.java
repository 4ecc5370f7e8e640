package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Told when the terminal has been asked for the host's EMV authorization answer, or why it could not be.
 */
public interface EmvAuthorizationResponseListener {

	void onAuthorizationResponseSent();

	void onError(IngenicoRbaWrapperError error);
}
