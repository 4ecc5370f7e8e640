package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Told when the terminal has been asked for the terminal capabilities, or why it could not be.
 */
public interface TerminalCapabilitiesCallback {

	void onStarted();

	void onError(IngenicoRbaWrapperError error);
}
