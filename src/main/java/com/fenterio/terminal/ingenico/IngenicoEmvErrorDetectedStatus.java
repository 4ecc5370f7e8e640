/*
 * Converts error-detection codes into enum constants, including fatal, track-2 consistency and
 * UI-timeout cases. A static code index built at class load backs getStatusById.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvErrorDetectedStatus {
	UNKNOWN("-1"),
	NO_FATAL_ERROR_DETECTED("-"),
	FATAL_ERROR_DETECTED("F"),
	TRACK2_DATA_CONSISTENCY_FAILED("K"),
	USER_INTERFACE_TIMEOUT("O");
	
	private static final Map<String, IngenicoEmvErrorDetectedStatus> statusesById = new HashMap<String, IngenicoEmvErrorDetectedStatus>();
	
	static {
		for(IngenicoEmvErrorDetectedStatus Status : EnumSet.allOf(IngenicoEmvErrorDetectedStatus.class)) {
			statusesById.put(Status.getId(), Status);
		}
	}
	
	private String code = null;
	
	private IngenicoEmvErrorDetectedStatus(String code) {
		this.code = code;
	}
	
	public String getId() {
		return code;
	}
	
	public static IngenicoEmvErrorDetectedStatus getStatusById(String code) {
		// "F" gives FATAL_ERROR_DETECTED, "K" gives TRACK2_DATA_CONSISTENCY_FAILED and "O" gives
		// USER_INTERFACE_TIMEOUT. "-" means no fatal error, and anything else is UNKNOWN.
		if(statusesById.containsKey(code)) {
			return statusesById.get(code);
		} else {
			return UNKNOWN;
		}
	}
}
