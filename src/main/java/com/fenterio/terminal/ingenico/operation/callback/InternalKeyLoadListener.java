package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Interface used for keyLoading on the device.
 * 
 * For internal use only.
 *
 */
public interface InternalKeyLoadListener {
	
	/**
	 * Possible success from the VDU.
	 */
	public void onInternalKeysLoaded();
	

	/**
	 * Callback for any internal error.
	 * 
	 * @param error the resulting error
	 */
	public void onError(IngenicoRbaWrapperError error);

}
