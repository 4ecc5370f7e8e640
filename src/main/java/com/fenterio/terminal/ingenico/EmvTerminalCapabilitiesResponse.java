/*
 * Response for the EMV terminal capabilities message; the visitor sees it first, and acknowledge
 * is called once visit has returned.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.ResponseBase;
import com.alnolix.rba_sdk.MESSAGE_ID;

public class EmvTerminalCapabilitiesResponse extends ResponseBase {

	public EmvTerminalCapabilitiesResponse(MESSAGE_ID messageId) {
		super(messageId);
	}

	@Override
	public void handle(ResponseVisitor responseVisitor) {
		
		responseVisitor.visit(this);

		acknowledge();
	}	
}
