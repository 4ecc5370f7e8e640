/*
 * Lists the operations that a ParamData or TagParamData change can request.
 */
package com.fenterio.terminal.ingenico.dto;

public enum ParamOperationType
{
	SET,
	RESET,
	ADD;
}
