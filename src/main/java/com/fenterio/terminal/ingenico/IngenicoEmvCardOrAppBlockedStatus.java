/*
 * Converts the card-or-application block flag code into an enum constant. The constants are
 * indexed by code once, and lookups fall back to UNKNOWN.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvCardOrAppBlockedStatus {
	UNKNOWN("-1"),
	BLOCK_NOT_DETECTED("-"),
	BLOCK_DETECTED("B");
	
	private static final Map<String, IngenicoEmvCardOrAppBlockedStatus> statusesById = new HashMap<String, IngenicoEmvCardOrAppBlockedStatus>();
	
	static {
		for(IngenicoEmvCardOrAppBlockedStatus Status : EnumSet.allOf(IngenicoEmvCardOrAppBlockedStatus.class)) {
			statusesById.put(Status.getId(), Status);
		}
	}
	
	private String code = null;
	
	private IngenicoEmvCardOrAppBlockedStatus(String code) {
		this.code = code;
	}
	
	public String getId() {
		return code;
	}
	
	public static IngenicoEmvCardOrAppBlockedStatus getStatusById(String code) {
		// "B" gives BLOCK_DETECTED and "-" gives BLOCK_NOT_DETECTED. Any other value, for example
		// "b", gives UNKNOWN.
		if(statusesById.containsKey(code)) {
			return statusesById.get(code);
		} else {
			return UNKNOWN;
		}
	}
}
