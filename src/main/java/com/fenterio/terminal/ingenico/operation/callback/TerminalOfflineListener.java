package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Told when the terminal has been asked for to go offline, or why it could not be.
 */
public interface TerminalOfflineListener {

	void onSuccess();

	void onError(IngenicoRbaWrapperError error);
}
