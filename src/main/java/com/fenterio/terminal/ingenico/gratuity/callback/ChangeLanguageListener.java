/*
 * Callback contract for a language change request: the implementer receives either the change
 * response or a wrapper error, besides the inherited StatusListener methods.
 */
package com.fenterio.terminal.ingenico.gratuity.callback;

import com.fenterio.terminal.ingenico.dto.IngenicoChangeLanguageResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.listener.StatusListener;

public interface ChangeLanguageListener extends StatusListener {
	
	void onLanguageChanged(IngenicoChangeLanguageResponse response);
	
	void onError(IngenicoRbaWrapperError error);
}
