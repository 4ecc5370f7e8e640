package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Told when the terminal has been asked for the account type, or why it could not be.
 */
public interface AccountTypeSelectionListener {

	void onAccountTypeSelectionStarted();

	void onError(IngenicoRbaWrapperError error);
}
