/*
 * Callback contract for a MAC calculation request: a start signal, the calculation response, or a
 * wrapper error on failure.
 */
package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface MacCalculationListener {

	public void onStarted();
	
    public void onMacCalculated(IngenicoMacValueCalculationResponse response);
    
    public void onError(IngenicoRbaWrapperError onError);
}
