package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Told when the terminal has been asked for a PIN, or why it could not be.
 */
public interface PinEntryListener {

	void onPinEntryStarted();

	void onError(IngenicoRbaWrapperError error);
}
