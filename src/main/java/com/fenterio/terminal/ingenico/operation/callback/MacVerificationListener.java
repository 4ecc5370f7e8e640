/*
 * Callback contract for a MAC verification request: a start signal, the verification response, or
 * a wrapper error on failure.
 */
package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.dto.IngenicoMacValueVerificationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface MacVerificationListener {

	public void onStarted();
	
    public void onMacVerified(IngenicoMacValueVerificationResponse response);
    
    public void onError(IngenicoRbaWrapperError onError);
}
