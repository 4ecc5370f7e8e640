package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Told when the terminal has been asked for the EMV authorization request, or why it could not be.
 */
public interface EmvAuthRequestCallback {

	void onProcessingOnline();

	void onError(IngenicoRbaWrapperError error);
}
