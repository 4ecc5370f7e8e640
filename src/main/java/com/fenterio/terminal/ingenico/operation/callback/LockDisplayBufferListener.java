package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Interface used as a public listener for lockDisplayBuffer
 * 
 *
 */
public interface LockDisplayBufferListener {
	
	/**
	 * CallBack for the response from the VDU.
	 */
	public void onSuccess();
	
	/**
	 * CallBack for Device Error.
	 * 
	 * @param error the resulting error
	 */
	public void onError(IngenicoRbaWrapperError error);
}
