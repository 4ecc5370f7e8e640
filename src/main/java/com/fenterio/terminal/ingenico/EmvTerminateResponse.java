/*
 * Response for the EMV terminate message whose handle skips the visitor entirely and only
 * acknowledges the message.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.ResponseBase;
import com.alnolix.rba_sdk.MESSAGE_ID;

public class EmvTerminateResponse extends ResponseBase {

	public EmvTerminateResponse(MESSAGE_ID messageId) {
		super(messageId);
	}

	@Override
	public void handle(ResponseVisitor responseVisitor) {
			
		acknowledge();
	}	
}
