package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Told when the terminal has been asked for a payment type selection, or why it could not be.
 */
public interface PaymentTypeSelectionListener {

	void onPaymentTypeSelectionStarted();

	void onError(IngenicoRbaWrapperError error);
}
