package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Told when the terminal has been asked for the payment type, or why it could not be.
 */
public interface PaymentTypeListener {

	void onPaymentTypeSet();

	void onError(IngenicoRbaWrapperError error);
}
