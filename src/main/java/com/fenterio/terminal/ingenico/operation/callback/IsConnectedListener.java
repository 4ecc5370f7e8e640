package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Interface used as a public listener for isConnected method.
 * 
 *
 */
public interface IsConnectedListener {
	
	
	/**
	 * Call Back for a successful connection to the VDU.
	 */
	public void onSuccess();
	
	/**
	 * Call Back upon connection status.
	 */ 
	public void onConnectionStatus();

	/**
	 * Callback for Device Error.
	 * 
	 * @param error the resulting error
	 */
	public void onError(IngenicoRbaWrapperError error);
}
