package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Told when the terminal has been asked for the EMV authorization confirmation, or why it could not be.
 */
public interface EmvAuthConfirmationCallback {

	void onAuthConfirmationProcessed();

	void onError(IngenicoRbaWrapperError error);
}
