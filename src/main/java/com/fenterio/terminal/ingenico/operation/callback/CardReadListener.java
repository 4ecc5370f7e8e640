package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Told when the terminal has been asked for a card, or why it could not be.
 */
public interface CardReadListener {

	void onCardReadStarted();

	void onError(IngenicoRbaWrapperError error);
}
