package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Told when the terminal has been asked for numeric input, or why it could not be.
 */
public interface NumericInputListener {

	void onSuccess();

	void onError(IngenicoRbaWrapperError error);
}
