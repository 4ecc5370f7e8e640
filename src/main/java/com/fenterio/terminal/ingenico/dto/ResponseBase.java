package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.ResponseVisitor;
import com.fenterio.terminal.ingenico.ResponseHandler;
import com.fenterio.terminal.ingenico.keys.IngenicoOperation;
import com.alnolix.rba_sdk.MESSAGE_ID;

/**
 * Base class for responses tied to an RBA message id
 * and handled by a ResponseVisitor.
 */
public abstract class ResponseBase implements ResponseHandler
{
	private MESSAGE_ID messageId;
	
	public ResponseBase(MESSAGE_ID messageId)
	{
		this.messageId = messageId;
	}
	
	/**
	 * Registers response parameters under the message id given at construction, which cannot
	 * change afterwards.
	 */
	protected void acknowledge()
	{
		IngenicoOperation.registerResponseParams(this.messageId);
	}
	
	@Override
	public abstract void handle(ResponseVisitor responseVisitor);
}
