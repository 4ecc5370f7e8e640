/*
 * Translates card-data validity codes into enum constants. Two of the constants tell whether
 * fallback is allowed. Lookups go through a static code index and default to UNKNOWN.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvCardDataInvalidStatus {
	UNKNOWN("-1"),
	NO_INVALID_CARD_DATA_DETECTED("-"),
	INVALID_FALLBACK_ALLOWED("I"),
	INVALID_FALLBACK_NOT_ALLOWED("N");
	
	private static final Map<String, IngenicoEmvCardDataInvalidStatus> statusesById = new HashMap<String, IngenicoEmvCardDataInvalidStatus>();
	
	static {
		for(IngenicoEmvCardDataInvalidStatus Status : EnumSet.allOf(IngenicoEmvCardDataInvalidStatus.class)) {
			statusesById.put(Status.getId(), Status);
		}
	}
	
	private String code = null;
	
	private IngenicoEmvCardDataInvalidStatus(String code) {
		this.code = code;
	}
	
	public String getId() {
		return code;
	}
	
	public static IngenicoEmvCardDataInvalidStatus getStatusById(String code) {
		// "I" gives INVALID_FALLBACK_ALLOWED and "N" gives INVALID_FALLBACK_NOT_ALLOWED. "-" means
		// no invalid data was detected, which is distinct from UNKNOWN.
		if(statusesById.containsKey(code)) {
			return statusesById.get(code);
		} else {
			return UNKNOWN;
		}
	}
}
