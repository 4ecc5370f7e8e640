package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Listener for a hard reset (M10); only a failure is reported to it.
 */
public interface HardResetListener {

	void onError(IngenicoRbaWrapperError error);
}
