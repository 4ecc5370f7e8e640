package com.fenterio.terminal.ingenico.operation.callback;

/**
 * The transaction state's side of TransactionTypeListener: it hears of the request as onSetTransactionTypeStarted.
 */
public interface SetTransactionTypeCallback extends TransactionTypeListener {

	void onSetTransactionTypeStarted();

	@Override
	default void onTransactionTypeSet() {
		onSetTransactionTypeStarted();
	}
}
