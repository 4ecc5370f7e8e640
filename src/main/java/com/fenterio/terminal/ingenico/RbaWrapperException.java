/*
 * Checked exception that carries an IngenicoRbaWrapperError for callers to inspect; it sets no
 * message or cause, so both stay null.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public class RbaWrapperException extends Exception {

	private static final long serialVersionUID = 6966087718455380850L;
	
	private IngenicoRbaWrapperError error = null;
	
	public RbaWrapperException(IngenicoRbaWrapperError error) {
		this.error = error;
	}

	public IngenicoRbaWrapperError getError() {
		return error;
	}

}
