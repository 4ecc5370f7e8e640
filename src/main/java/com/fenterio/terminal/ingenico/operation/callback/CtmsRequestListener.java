package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Interface used as a public listener for sending CTMS requests with passing back the string response.  Usually these types of operations are for a "per
 * operation" modal window display in the VDU.
 * 
 *
 */
public interface CtmsRequestListener {
	
	/**
	 * Callback for the response from VDU.
	 */
	public void onCtmsResponse();
	
	/**
	 * Callback for Device Error.
	 * 
	 * @param error the resulting error
	 */
	public void onError(IngenicoRbaWrapperError error);
}
