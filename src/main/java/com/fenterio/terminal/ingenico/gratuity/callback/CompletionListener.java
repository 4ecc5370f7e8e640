/*
 * Callback for an operation that ends either in an error or in completion.
 */
package com.fenterio.terminal.ingenico.gratuity.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface CompletionListener {
	
	void onError(IngenicoRbaWrapperError error);

	void onComplete();
	
}
