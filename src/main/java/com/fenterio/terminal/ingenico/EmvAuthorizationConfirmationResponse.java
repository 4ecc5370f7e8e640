/*
 * Response for the EMV authorization confirmation message; handle calls the visitor and then
 * acknowledges, so an exception from visit skips the acknowledgement.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.ResponseBase;
import com.alnolix.rba_sdk.MESSAGE_ID;

public class EmvAuthorizationConfirmationResponse extends ResponseBase {

	public EmvAuthorizationConfirmationResponse(MESSAGE_ID messageId) {
		super(messageId);
	}

	@Override
	public void handle(ResponseVisitor responseVisitor) {
		
		responseVisitor.visit(this);

		acknowledge();
	}	
}
