/*
 * Translates contactless error-flag codes into enum constants. The constants are indexed by code
 * at class load, and getStatusById returns UNKNOWN for codes it does not know.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvContactlessErrorFlagStatus {
	UNKNOWN("-1"),
	NO_CONTACTLESS_DETECTED("-"),
	COLLISION_DETECTED("C"),
	RE_TAP_REQUIRED("R");
	
	private static final Map<String, IngenicoEmvContactlessErrorFlagStatus> statusesById = new HashMap<String, IngenicoEmvContactlessErrorFlagStatus>();
	
	static {
		for(IngenicoEmvContactlessErrorFlagStatus Status : EnumSet.allOf(IngenicoEmvContactlessErrorFlagStatus.class)) {
			statusesById.put(Status.getId(), Status);
		}
	}
	
	private String code = null;
	
	private IngenicoEmvContactlessErrorFlagStatus(String code) {
		this.code = code;
	}
	
	public String getId() {
		return code;
	}
	
	public static IngenicoEmvContactlessErrorFlagStatus getStatusById(String code) {
		// "C" resolves to COLLISION_DETECTED and "R" to RE_TAP_REQUIRED. Matching is
		// case-sensitive, so "c" resolves to UNKNOWN.
		if(statusesById.containsKey(code)) {
			return statusesById.get(code);
		} else {
			return UNKNOWN;
		}
	}
}
