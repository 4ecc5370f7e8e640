/*
 * Response for the EMV transaction preparation message; handle runs the visitor's overload for it,
 * then sends the acknowledgement.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.ResponseBase;
import com.alnolix.rba_sdk.MESSAGE_ID;

public class EmvTransactionPreparationResponse extends ResponseBase {

	public EmvTransactionPreparationResponse(MESSAGE_ID messageId) {
		super(messageId);
	}

	@Override
	public void handle(ResponseVisitor responseVisitor) {
		
		responseVisitor.visit(this);

		acknowledge();
	}	
}
