package com.fenterio.terminal.ingenico.operation.callback;

/**
 * The transaction state's side of AccountTypeSelectionListener: it hears of the request as onSelectionStarted.
 */
public interface AccountTypeSelectionCallback extends AccountTypeSelectionListener {

	void onSelectionStarted();

	@Override
	default void onAccountTypeSelectionStarted() {
		onSelectionStarted();
	}
}
