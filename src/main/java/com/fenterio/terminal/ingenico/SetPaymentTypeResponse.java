/*
 * Response for the set-payment-type message; handle only acknowledges it and never calls the
 * visitor, so visitors never see it.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.ResponseBase;
import com.alnolix.rba_sdk.MESSAGE_ID;

public class SetPaymentTypeResponse extends ResponseBase {

	public SetPaymentTypeResponse(MESSAGE_ID messageId) {
		super(messageId);
	}

	@Override
	public void handle(ResponseVisitor responseVisitor) {
		acknowledge();
	}	

}
