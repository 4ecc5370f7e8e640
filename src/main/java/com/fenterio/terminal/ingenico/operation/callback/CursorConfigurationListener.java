package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Interface used as a listener for configuring the cursor on the device display
 * 
 *
 */
public interface CursorConfigurationListener {

	/**
	 * May or may not be called.
	 */
	public void onCursorConfigured();
	
	/**
	 * Callback for Device Error.
	 * 
	 * @param error the resulting error
	 */
	public void onError(IngenicoRbaWrapperError error);

}
