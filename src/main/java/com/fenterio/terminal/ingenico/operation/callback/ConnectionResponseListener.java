package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Interface used as a public listener for connections
 * 
 *
 */
public interface ConnectionResponseListener {
	
	/**
	 * CallBack for the response from the VDU.
	 */
	 public void onSuccess(); 
	
	/**
	 * Callback for Device Error.
	 * 
	 * @param error the resulting error
	 */
	public void onError(IngenicoRbaWrapperError error);

}
