/*
 * Callback contract for a session key flow: status updates, errors, the set of session key types,
 * cancellation, and separate ready and done signals.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

import java.util.EnumSet;

public interface SessionKeyFlowListener {
	
	void onStatusUpdate(IngenicoRbaWrapperStatus status);

	void onError(IngenicoRbaWrapperError error);

	void onSessionKeys(EnumSet<ECLSessionKeyType> keys);

	void onCancel();

	void onReady();

	void onDone();
}
