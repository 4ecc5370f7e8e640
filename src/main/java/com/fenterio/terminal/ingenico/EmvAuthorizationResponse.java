/*
 * Response for the EMV authorization response message; handle calls the matching visit overload,
 * then acknowledges the message.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.ResponseBase;
import com.alnolix.rba_sdk.MESSAGE_ID;

public class EmvAuthorizationResponse extends ResponseBase {

	public EmvAuthorizationResponse(MESSAGE_ID messageId) {
		super(messageId);
	}

	@Override
	public void handle(ResponseVisitor responseVisitor) {
		
		responseVisitor.visit(this);

		acknowledge();
	}	
}
