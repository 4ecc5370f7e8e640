package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Interface used as a listener for diagnottics message to the device
 * 
 *
 */
public interface DiagnosticsMessageListener {
	
	/**
	 * May or may not be called at any time.
	 */
	public void onSuccess();
	
	/**
	 * Callback for Device Error.
	 * 
	 * @param error the resulting error
	 */
	public void onError(IngenicoRbaWrapperError error);

}
