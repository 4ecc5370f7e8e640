/*
 * Turns the short error response code strings into constants. The static block indexes every
 * constant by its code when the class loads, and getFromCode looks a string up in that index.
 * Unlike the status enums beside it, there is no UNKNOWN constant, so an unmatched code comes back
 * as null.
 */
package com.fenterio.terminal.roam;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvErrorResponseCode
{
	AUTH_REQUEST_SENT_FAILED ("ARSF"),
	AUTH_RESPONSE_TIMEOUT ("ARRT"),
	CONFIRMATION_RESPONSE_FAILED ("CRSF"),
	TRANSACTION_CANCELLED ("CAN"),
	CARD_DATA_INVALID ("CDIV"),
	CARD_DATA_INVALID_NO_FALLBACK ("CDIVN"),
	CARD_APPLICATION_EXPIRED ("CEXP"),
	CARD_APPLICATION_BLOCKED ("CABLK"),
	TRACK_2_CONSISTENCY_CHECK ("T2CF"),
	FATAL_ERROR ("FATAL"),
	USER_INTERFACE_TIMEOUT ("UITMO"),
	CARD_REMOVED_PREMATURELY ("CRPRE"),
	CARD_NOT_SUPPORTED ("CNSUP"),
	TRANSACTION_PREPARATION_SENT_FAILED ("TPSF"),
	;

	/**
	 * Only the static block writes this map; after class load it serves lookups alone.
	 */
	private static Map<String, IngenicoEmvErrorResponseCode> codesByCode;
	
	private String code;

	// Mapping assumes all codes are unique
	static
	{
		final EnumSet<IngenicoEmvErrorResponseCode> set = EnumSet.allOf(IngenicoEmvErrorResponseCode.class);

		// Initial capacity is the constant count; with a repeated code, the later put would
		// replace the earlier constant.
		codesByCode = new HashMap<String, IngenicoEmvErrorResponseCode>(set.size());

		for (final IngenicoEmvErrorResponseCode errorResponseCode : set)
		{
			codesByCode.put(errorResponseCode.getCode(), errorResponseCode);			
		}
	}
	
	private IngenicoEmvErrorResponseCode(final String code)
	{
		this.code = code;
	}

	/**
	 * Private, so code outside the enum cannot read a constant's code; only the index building
	 * calls it.
	 */
	private String getCode()
	{
		return code;
	}
	
	/**
	 * Returns the IngenicoEmvErrorResponseCode with exactly the given code, or null if there is none.
	 * 
	 * @param code
	 * @return
	 */
	public static IngenicoEmvErrorResponseCode getFromCode(final String code)
	{
		// Lookup is exact: "CDIV" gives CARD_DATA_INVALID and "CDIVN" gives
		// CARD_DATA_INVALID_NO_FALLBACK, with no prefix matching, while "cdiv" gives null.
		return codesByCode.get(code);
	}
}
