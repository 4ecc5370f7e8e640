package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Interface used as a public listener for the connect internal methods.
 * 
 *
 */
public interface InternalConnectListener {
	
	/**
	 * Response from the device (RESULT_SUCCESS).
	 */
	public void onInternalConnected();
	
	/**
	 * Callback for Device Error.
	 * 
	 * @param error th resulting error
	 */
	public void onError(IngenicoRbaWrapperError error);

}
