/*
 * Response for the EMV authorization request message that holds only its id; handle runs the
 * matching visit overload and then acknowledges.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.ResponseBase;
import com.alnolix.rba_sdk.MESSAGE_ID;

public class EmvAuthorizationRequestResponse extends ResponseBase {

	public EmvAuthorizationRequestResponse(MESSAGE_ID messageId) {
		super(messageId);
	}

	@Override
	public void handle(ResponseVisitor responseVisitor) {
		
		responseVisitor.visit(this);

		acknowledge();
	}	
}
