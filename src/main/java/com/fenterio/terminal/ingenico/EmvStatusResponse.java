/*
 * Reads the EMV status through IngenicoEmvStatusParser when constructed and exposes it; handle
 * only passes it to the visitor and, unlike most responses here, does not acknowledge it.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.ResponseBase;
import com.alnolix.rba_sdk.MESSAGE_ID;

public class EmvStatusResponse extends ResponseBase {
	
	private IngenicoEmvStatus emvStatus = null;
	
	public EmvStatusResponse(MESSAGE_ID messageId) {
		super(messageId);	
		
		emvStatus = new IngenicoEmvStatusParser().readEmvStatus();
	}

	@Override
	public void handle(ResponseVisitor responseVisitor) {	
		responseVisitor.visit(this);
	}	

	public IngenicoEmvStatus getEmvStatus() {
		return emvStatus;
	}
}
