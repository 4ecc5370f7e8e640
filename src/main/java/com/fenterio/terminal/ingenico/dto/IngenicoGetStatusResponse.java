/*
 * An immutable snapshot of a status reply, holding a status indicator, a form name and display
 * text, all fixed at construction.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoStatusIndicator;

public class IngenicoGetStatusResponse {

	/**
	 * The constructor always overwrites the Undefined_Null initializer, so passing null leaves the
	 * indicator null.
	 */
	private IngenicoStatusIndicator statusIndicator = IngenicoStatusIndicator.Undefined_Null;
	private String formName = null;
	private String displayText = null;

	public IngenicoGetStatusResponse(IngenicoStatusIndicator statusIndicator, String formName, String displayText) {
		this.statusIndicator = statusIndicator;
		this.formName = formName;
		this.displayText = displayText;
	}

	public IngenicoStatusIndicator getStatusIndicator() {
		return statusIndicator;
	}

	public String getFormName() {
		return formName;
	}

	public String getDisplayText() {
		return displayText;
	}
}
