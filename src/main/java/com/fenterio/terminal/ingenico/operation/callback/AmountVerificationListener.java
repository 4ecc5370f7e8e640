package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Told when the terminal has been asked for an amount confirmation, or why it could not be.
 */
public interface AmountVerificationListener {

	void onAmountVerificationStarted();

	void onError(IngenicoRbaWrapperError error);
}
