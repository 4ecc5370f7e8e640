package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Listener for loading both session keys (MAC, then PIN): onSuccess when the load starts, onSessionKeysLoaded when both are in place.
 */
public interface SessionKeysLoadListener {

	void onSuccess();

	void onSessionKeysLoaded();

	void onError(IngenicoRbaWrapperError error);

	default void onMacSessionKeyLoadStarted() {
	}

	default void onMacSessionKeyLoaded() {
	}

	default void onPinSessionKeyLoadStarted() {
	}

	default void onPinSessionKeyLoaded() {
	}

	default void onLoadStarted() {
	}

	default void onLoadProgress() {
	}

	default void onLoadCancelled() {
	}

	default void onLoadTimedOut() {
	}
}
