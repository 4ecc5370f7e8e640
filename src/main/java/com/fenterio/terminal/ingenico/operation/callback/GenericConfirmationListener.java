package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Told when the terminal has been asked for a confirmation, or why it could not be.
 */
public interface GenericConfirmationListener {

	void onConfirmationStarted();

	void onError(IngenicoRbaWrapperError error);
}
