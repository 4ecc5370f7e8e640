package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Interface used as a listener for the sendMessageToCTMSBufferResult.
 * 
 *
 */
public interface CtmsBufferResultListener {
	
	/**
	 * May or may not be called. Make sure to implement as null method, if does not do anything.
	 */
	public void onCtmsBufferMessageSent();
	
	
	/**
	 * Callback for Device Error.
	 * 
	 * @param error the resulting error
	 */
	public void onError(IngenicoRbaWrapperError error);

}
