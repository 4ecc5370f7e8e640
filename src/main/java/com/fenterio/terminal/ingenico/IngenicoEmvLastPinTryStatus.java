/*
 * Converts the last-PIN-try flag code into one of three enum constants. A static index built at
 * class load is used for the lookup.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvLastPinTryStatus {
	UNKNOWN("-1"),
	NOT_LAST_PIN_TRY("-"),
	LAST_PIN_TRY("L");
	
	private static final Map<String, IngenicoEmvLastPinTryStatus> statusesById = new HashMap<String, IngenicoEmvLastPinTryStatus>();
	
	static {
		for(IngenicoEmvLastPinTryStatus Status : EnumSet.allOf(IngenicoEmvLastPinTryStatus.class)) {
			statusesById.put(Status.getId(), Status);
		}
	}
	
	private String code = null;
	
	private IngenicoEmvLastPinTryStatus(String code) {
		this.code = code;
	}
	
	public String getId() {
		return code;
	}
	
	public static IngenicoEmvLastPinTryStatus getStatusById(String code) {
		// Only "L" gives LAST_PIN_TRY and "-" gives NOT_LAST_PIN_TRY. Any other code gives
		// UNKNOWN.
		if(statusesById.containsKey(code)) {
			return statusesById.get(code);
		} else {
			return UNKNOWN;
		}
	}
}
