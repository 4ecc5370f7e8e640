package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Told when the terminal has been asked for EMV data, or why it could not be.
 */
public interface EmvSetDataListener {

	void onSuccess();

	void onError(IngenicoRbaWrapperError error);
}
