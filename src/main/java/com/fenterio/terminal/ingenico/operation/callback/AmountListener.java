package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Told when the terminal has been asked for the transaction amount, or why it could not be.
 */
public interface AmountListener {

	void onAmountSet();

	void onError(IngenicoRbaWrapperError error);
}
