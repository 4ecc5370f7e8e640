package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Told when the terminal has been asked for a language, or why it could not be.
 */
public interface LanguageSelectionListener {

	void onLanguageSelectionStarted();

	void onError(IngenicoRbaWrapperError error);
}
