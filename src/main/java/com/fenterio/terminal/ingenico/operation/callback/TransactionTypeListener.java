package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Told when the terminal has been asked for the transaction type, or why it could not be.
 */
public interface TransactionTypeListener {

	void onTransactionTypeSet();

	void onError(IngenicoRbaWrapperError error);
}
