package com.fenterio.terminal.ingenico.operation.callback;

/**
 * The transaction state's side of LanguageSelectionListener: it hears of the request as onChangeLanguageStarted.
 */
public interface ChangeLanguageCallback extends LanguageSelectionListener {

	void onChangeLanguageStarted();

	@Override
	default void onLanguageSelectionStarted() {
		onChangeLanguageStarted();
	}
}
