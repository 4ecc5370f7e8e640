package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Told when the terminal has been asked for an EMV transaction, or why it could not be.
 */
public interface EmvTransactionInitiationListener {

	void onEmvTransactionInitiated();

	void onError(IngenicoRbaWrapperError error);
}
