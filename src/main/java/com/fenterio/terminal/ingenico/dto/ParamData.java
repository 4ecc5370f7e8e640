/*
 * Carries one parameter change for the terminal: the SDK parameter id, its value as a string, and
 * whether to set, reset or add it.
 */
package com.fenterio.terminal.ingenico.dto;

import com.alnolix.rba_sdk.PARAMETER_ID;

public class ParamData
{
	public PARAMETER_ID parameterId;
	public String data;
	public ParamOperationType operationType;
	
	public ParamData(PARAMETER_ID parameterId, String data, ParamOperationType operationType)
	{
		this.parameterId = parameterId;
		this.data = data;
		this.operationType = operationType;
	}
}
