package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Interface used as a public listener for the disconnect internal methods.
 *
 */
public interface InternalDisconnectListener {
	
	/**
	 * Response from the device (RESULT_SUCCESS).
	 */
	public void onInternalDisconnected();
	
	/**
	 * Callback for Device Error.
	 * 
	 * @param error the resulting error
	 */
	public void onError(IngenicoRbaWrapperError error);

}
