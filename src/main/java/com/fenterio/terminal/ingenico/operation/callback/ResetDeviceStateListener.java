package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Interface used as a listener for the resetDeviceState method.
 * 
 *
 */
public interface ResetDeviceStateListener {

	/**
	 * May or may not be called... make sure to implement it as a null method
	 */
	public void onDeviceStateReset();
	
	/**
	 * Callback for Device Error.
	 * 
	 * @param error the resulting error
	 */
	public void onError(IngenicoRbaWrapperError error);

}
