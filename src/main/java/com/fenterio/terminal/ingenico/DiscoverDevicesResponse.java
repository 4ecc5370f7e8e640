/*
 * Response for the discover-devices message; handle gives it to the visitor first and acknowledges
 * it only after visit returns.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.ResponseBase;
import com.alnolix.rba_sdk.MESSAGE_ID;

public class DiscoverDevicesResponse extends ResponseBase {

	public DiscoverDevicesResponse(MESSAGE_ID messageId) {
		super(messageId);
	}

	@Override
	public void handle(ResponseVisitor responseVisitor) {
		
		responseVisitor.visit(this);

		acknowledge();
	}	
}
