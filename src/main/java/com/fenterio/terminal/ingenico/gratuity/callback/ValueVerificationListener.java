/*
 * Callback contract for gratuity value verification: the implementer receives either the
 * verification response or a wrapper error, alongside the inherited StatusListener methods.
 */
package com.fenterio.terminal.ingenico.gratuity.callback;

import com.fenterio.terminal.ingenico.dto.IngenicoGratuityValueVerificationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.listener.StatusListener;

public interface ValueVerificationListener extends StatusListener {
	
	void onValueVerified(IngenicoGratuityValueVerificationResponse response);
	
	void onError(IngenicoRbaWrapperError error);
	
}
