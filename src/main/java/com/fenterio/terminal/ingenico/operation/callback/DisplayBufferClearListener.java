package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Interface used as a listener for clearing the displayBuffer
 * 
 *
 */
public interface DisplayBufferClearListener {

	/**
	 * May or may nit be called.
	 */
	public void onBufferCleared();
	
	/**
	 * Callback for Device Error.
	 * 
	 * @param error the resulting error
	 */
	public void onError(IngenicoRbaWrapperError error);

}
