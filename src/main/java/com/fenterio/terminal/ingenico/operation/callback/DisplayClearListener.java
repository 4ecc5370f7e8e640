package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Interface used as a listener clearing the displayBuffer
 * 
 *
 */
public interface DisplayClearListener {

	/**
	 *  May or may not be called.
	 */
	public void onDisplayCleared();
	
	/**
	 * Callback for Device Error.
	 * 
	 * @param error the resulting error
	 */
	public void onError(IngenicoRbaWrapperError error);

}
