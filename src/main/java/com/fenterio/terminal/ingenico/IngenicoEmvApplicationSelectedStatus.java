/*
 * Maps application-selection codes ("-", "M", "A") to enum constants. A static code index is
 * filled once and then queried by getStatusById, which falls back to UNKNOWN.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvApplicationSelectedStatus {
	UNKNOWN("-1"),
	NOT_SELECTED("-"),
	MANUALLY_SELECTED("M"),
	AUTOMATICALLY_SELECTED("A");
	
	private static final Map<String, IngenicoEmvApplicationSelectedStatus> statusesById = new HashMap<String, IngenicoEmvApplicationSelectedStatus>();
	
	static {
		// Entries are keyed by getId(), so each constant's code must be distinct. With a duplicate
		// code, the later constant would overwrite the earlier one, and the earlier constant could
		// no longer be found.
		for(IngenicoEmvApplicationSelectedStatus Status : EnumSet.allOf(IngenicoEmvApplicationSelectedStatus.class)) {
			statusesById.put(Status.getId(), Status);
		}
	}
	
	private String code = null;
	
	private IngenicoEmvApplicationSelectedStatus(String code) {
		this.code = code;
	}
	
	public String getId() {
		return code;
	}
	
	public static IngenicoEmvApplicationSelectedStatus getStatusById(String code) {
		if(statusesById.containsKey(code)) {
			return statusesById.get(code);
		} else {
			return UNKNOWN;
		}
	}
}
