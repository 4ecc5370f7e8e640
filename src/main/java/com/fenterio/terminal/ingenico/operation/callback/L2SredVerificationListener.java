package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Interface used as a listener for L2SRED Verification Operation.
 * 
 *
 */
public interface L2SredVerificationListener {
	
	/**
	 * May or may not be called... Make sure to implement this as a null method.
	 */
	public void onL2SredVerified();
	
	/**
	 * Callback for Device Error.
	 * 
	 * @param error the resulting error
	 */
	public void onError(IngenicoRbaWrapperError error);

}
