package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Interface used for financial operations.
 * 
 *
 */
public interface FinancialOperationListener {
	
	/**
	 * Callback for the financial data returned by the device.
	 */
	public void onFinancialDataReturned();
	
	/**
	 * Callback for Device Error.
	 * 
	 * @param error the resulting error
	 */
	public void onError(IngenicoRbaWrapperError error);

}
