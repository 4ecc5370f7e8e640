package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Interface used as a listener for the appendToDisplayBuffer
 * 
 *
 *
 */
public interface AppendToDisplayBufferListener {

	/**
	 * May or may not be called.
	 */
	public void onAppendedToDisplayBuffer();
	
	/**
	 * Callback for Device Error.
	 * 
	 * @param error the resulting error
	 */
	public void onError(IngenicoRbaWrapperError error);
	
}
