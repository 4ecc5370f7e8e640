/*
 * Maps multi-letter error response codes to enum constants through a map built in the static
 * block. Unlike the status enums there is no UNKNOWN constant, so an unmatched code resolves to
 * null.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvErrorResponseCode {
	APPLICATION_BLOCKED("APBLK"),
	AUTH_REQUEST_SENT_FAILED("ARSF"),
	AUTH_RESPONSE_TIMEOUT("ARRT"),
	CONFIRMATION_RESPONSE_FAILED("CRSF"),
	TRANSACTION_CANCELLED("CAN"),
	CARD_DATA_INVALID("CDIV"),
	CARD_DATA_INVALID_NO_FALLBACK("CDIVN"),
	CARD_APPLICATION_EXPIRED("CEXP"),
	CARD_APPLICATION_BLOCKED("CABLK"),
	TRACK_2_CONSISTENCY_CHECK("T2CF"),
	FATAL_ERROR("FATAL"),
	USER_INTERFACE_TIMEOUT("UITMO"),
	CARD_REMOVED_PREMATURELY("CRPRE"),
	CARD_NOT_SUPPORTED("CNSUP"),
	TRANSACTION_PREPARATION_SENT_FAILED("TPSF");

	private static Map<String, IngenicoEmvErrorResponseCode> codesByCode;
	private String code;

	static {
		EnumSet<IngenicoEmvErrorResponseCode> set = EnumSet.allOf(IngenicoEmvErrorResponseCode.class);
		// The map is presized to the number of constants, fifteen, because that set is fixed.
		codesByCode = new HashMap<String, IngenicoEmvErrorResponseCode>(set.size());

		for (IngenicoEmvErrorResponseCode code : set) {
			codesByCode.put(code.getCode(), code);
		}
	}

	private IngenicoEmvErrorResponseCode(String code) {
		this.code = code;
	}

	/**
	 * The method is private, so the code string is reachable only inside this enum, where it is
	 * used only to build the index.
	 */
	private String getCode() {
		return code;
	}

	public static IngenicoEmvErrorResponseCode getFromCode(String code) {
		// HashMap.get returns null on a miss, so "XYZ" or null yields null. Callers must handle
		// null themselves, because no fallback constant exists.
		return codesByCode.get(code);
	}


}
