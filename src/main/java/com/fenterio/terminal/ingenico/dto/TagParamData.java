/*
 * Carries one tag-based change: its message id, integer tag, raw tag bytes and operation. The byte
 * array is stored by reference, so later caller changes show through.
 */
package com.fenterio.terminal.ingenico.dto;

import com.alnolix.rba_sdk.MESSAGE_ID;

public class TagParamData
{
	public MESSAGE_ID messageId;
	public int tag;
	public byte[] tagData;
	public ParamOperationType operationType;
	
	public TagParamData(MESSAGE_ID messageId, int tag, byte[] tagData , ParamOperationType operationType)
	{
		this.messageId = messageId;
		this.tag = tag;
		this.tagData = tagData;
		this.operationType = operationType;
	}
}
