package com.fenterio.terminal.ingenico.operation.callback;

/**
 * The transaction state's side of AmountListener: it hears of the request as onSetAmountStarted.
 */
public interface SetAmountCallback extends AmountListener {

	void onSetAmountStarted();

	@Override
	default void onAmountSet() {
		onSetAmountStarted();
	}
}
