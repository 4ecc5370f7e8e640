package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Listener for loading the Pin session key: onSuccess when the load starts, onSessionKeyLoaded when the key is in place.
 */
public interface PinSessionKeyLoadListener {

	void onSuccess();

	void onSessionKeyLoaded();

	void onError(IngenicoRbaWrapperError error);
}
