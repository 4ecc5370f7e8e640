package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Listener for loading the Mac session key: onSuccess when the load starts, onSessionKeyLoaded when the key is in place.
 */
public interface MacSessionKeyLoadListener {

	void onSuccess();

	void onSessionKeyLoaded();

	void onError(IngenicoRbaWrapperError error);
}
