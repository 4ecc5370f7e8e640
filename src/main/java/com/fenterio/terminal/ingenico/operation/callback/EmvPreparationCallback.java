package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Told when the terminal has been asked for the EMV transaction preparation, or why it could not be.
 */
public interface EmvPreparationCallback {

	void onPreparationProcessed();

	void onError(IngenicoRbaWrapperError error);
}
