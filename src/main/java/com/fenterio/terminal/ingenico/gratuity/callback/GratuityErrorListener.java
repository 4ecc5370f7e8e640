/*
 * Callback reporting a gratuity step that failed with an error or was cancelled.
 */
package com.fenterio.terminal.ingenico.gratuity.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface GratuityErrorListener {
	
	void onError(IngenicoRbaWrapperError error);

	void onCancelled();
	
}
