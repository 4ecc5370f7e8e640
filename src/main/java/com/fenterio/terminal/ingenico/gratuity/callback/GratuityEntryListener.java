/*
 * Callback contract for gratuity entry: status updates, the entry response, errors, and the
 * cancel, finish or skip outcomes. Status arrives through its own method rather than through
 * StatusListener.
 */
package com.fenterio.terminal.ingenico.gratuity.callback;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityEntryResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface GratuityEntryListener  {

	void onStatusUpdate(IngenicoRbaWrapperStatus status);
	
	void onEntryResponse(IngenicoGratuityEntryResponse response);
	
	void onError(IngenicoRbaWrapperError error);
	
	void onCancel();
	
	void onFinished();

	void onSkipped();
}
