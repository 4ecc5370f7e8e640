/*
 * Callback contract for a gratuity cancellation confirmation: one method receives the confirmation
 * response, the other a wrapper error, alongside the inherited StatusListener methods.
 */
package com.fenterio.terminal.ingenico.gratuity.callback;

import com.fenterio.terminal.ingenico.dto.IngenicoGratuityCancellationConfirmationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.listener.StatusListener;

public interface CancellationConfirmationListener extends StatusListener {
	
	void onCancellationConfirmed(IngenicoGratuityCancellationConfirmationResponse response);
	
	void onError(IngenicoRbaWrapperError error);
	
}
