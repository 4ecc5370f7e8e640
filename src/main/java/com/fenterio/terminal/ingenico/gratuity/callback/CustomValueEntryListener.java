/*
 * Callback contract for custom gratuity value entry: the implementer receives either the entry
 * response or a wrapper error, in addition to the inherited StatusListener methods.
 */
package com.fenterio.terminal.ingenico.gratuity.callback;

import com.fenterio.terminal.ingenico.dto.IngenicoGratuityCustomValueEntryResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.listener.StatusListener;

public interface CustomValueEntryListener extends StatusListener {
	
	void onCustomValueEntered(IngenicoGratuityCustomValueEntryResponse response);

	void onError(IngenicoRbaWrapperError error);

}
