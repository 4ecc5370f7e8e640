/*
 * Card status response: handle shows it to the visitor, then acknowledges it.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.ResponseBase;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;

public class CardStatusResponse extends ResponseBase {

	/**
	 * Read during construction, right after the superclass constructor returns, not when
	 * getCardStatus is called.
	 */
	private IngenicoCardStatus cardStatus = IngenicoCardStatus.getStatusById(new IngenicoParameterReader().getParameter(PARAMETER_ID.P09_RES_CARD_STATUS));
	
	public CardStatusResponse(MESSAGE_ID messageId) {
		super(messageId);
	}

	public IngenicoCardStatus getCardStatus() {
		return cardStatus;
	}
	
	@Override
	public void handle(ResponseVisitor responseVisitor) {
		
		responseVisitor.visit(this);

		acknowledge();
	}	
}
