package com.fenterio.terminal.ingenico.operation.callback;

/**
 * The transaction state's side of PaymentTypeListener: it hears of the request as onSetPaymentTypeStarted.
 */
public interface SetPaymentTypeCallback extends PaymentTypeListener {

	void onSetPaymentTypeStarted();

	@Override
	default void onPaymentTypeSet() {
		onSetPaymentTypeStarted();
	}
}
