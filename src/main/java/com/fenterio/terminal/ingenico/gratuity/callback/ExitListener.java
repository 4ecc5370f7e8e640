/*
 * Callback reporting either a wrapper error or a finished exit.
 */
package com.fenterio.terminal.ingenico.gratuity.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface ExitListener {
	
	void onError(IngenicoRbaWrapperError error);
	
	void onExit();
	
}
