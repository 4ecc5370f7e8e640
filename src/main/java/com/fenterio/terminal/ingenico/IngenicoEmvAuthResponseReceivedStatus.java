/*
 * Maps authorization-response codes to five enum constants, covering received, timeout and
 * host-unavailable outcomes. A code-keyed map is built once at class load and queried by
 * getStatusById.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvAuthResponseReceivedStatus {
	UNKNOWN("-1"),
	NOT_RECEIVED("-"),
	RECEIVED("R"),
	TIMEOUT("T"),
	HOST_UNAVAILABLE("H");
	
	private static final Map<String, IngenicoEmvAuthResponseReceivedStatus> statusesById = new HashMap<String, IngenicoEmvAuthResponseReceivedStatus>();
	
	static {
		for(IngenicoEmvAuthResponseReceivedStatus Status : EnumSet.allOf(IngenicoEmvAuthResponseReceivedStatus.class)) {
			statusesById.put(Status.getId(), Status);
		}
	}
	
	private String code = null;
	
	private IngenicoEmvAuthResponseReceivedStatus(String code) {
		this.code = code;
	}
	
	public String getId() {
		return code;
	}
	
	public static IngenicoEmvAuthResponseReceivedStatus getStatusById(String code) {
		// "T" resolves to TIMEOUT and "H" to HOST_UNAVAILABLE. A lowercase "t", or any other code,
		// returns UNKNOWN.
		if(statusesById.containsKey(code)) {
			return statusesById.get(code);
		} else {
			return UNKNOWN;
		}
	}
}
