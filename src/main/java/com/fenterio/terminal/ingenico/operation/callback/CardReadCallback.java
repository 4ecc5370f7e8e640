package com.fenterio.terminal.ingenico.operation.callback;

/**
 * The transaction state's side of CardReadListener: it hears of the request as onCardEntryPrompted.
 */
public interface CardReadCallback extends CardReadListener {

	void onCardEntryPrompted();

	@Override
	default void onCardReadStarted() {
		onCardEntryPrompted();
	}
}
