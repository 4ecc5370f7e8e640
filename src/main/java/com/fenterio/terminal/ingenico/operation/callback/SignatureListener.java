package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Told when the terminal has been asked for a signature, or why it could not be.
 */
public interface SignatureListener {

	void onSignatureStarted();

	void onError(IngenicoRbaWrapperError error);
}
