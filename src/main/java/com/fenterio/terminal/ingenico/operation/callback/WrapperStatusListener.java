package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.dto.IngenicoGetStatusResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Listener with separate callbacks for a successful connection, a device status response and an
 * error.
 */
public interface WrapperStatusListener {

	/**
	 * CallBack for a successful connection to the VDU.
	 */
	public void onSuccess();

	/**
	 * Callback for Device Status response from the VDU.
	 * 
	 * @param response the getStatus response
	 */
	public void onStatusResponse(IngenicoGetStatusResponse response);

	/**
	 * Callback for Device Error.
	 * 
	 * @param error
	 *                  the resulting error
	 */
	public void onError(IngenicoRbaWrapperError error);
}
