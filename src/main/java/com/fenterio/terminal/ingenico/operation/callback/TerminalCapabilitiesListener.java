package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Told why the terminal capabilities could not be sent.
 */
public interface TerminalCapabilitiesListener {

	void onError(IngenicoRbaWrapperError error);
}
