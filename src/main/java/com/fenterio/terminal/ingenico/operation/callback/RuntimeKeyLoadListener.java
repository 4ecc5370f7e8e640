package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Interface used as a listener for keyloading during the run of the application.
 * 
 *
 */
public interface RuntimeKeyLoadListener {
	
	/**
	 * Possible success from the VDU.
	 */
	public void onKeysLoaded();
	

	/**
	 * Callback for any internal error.
	 * 
	 * @param error the resulting error
	 */
	public void onError(IngenicoRbaWrapperError error);

}
