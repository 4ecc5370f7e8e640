/*
 * Translates flow-suspension codes into enum constants. "1" means suspended, "0" means resumed and
 * "-" means no suspend. The static index resolves them, with UNKNOWN as the fallback.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvFlowSuspendedStatus {
	UNKNOWN("-1"),
	NO_SUSPEND("-"),
	SUSPENDED("1"),
	RESUMED("0");
	
	private static final Map<String, IngenicoEmvFlowSuspendedStatus> statusesById = new HashMap<String, IngenicoEmvFlowSuspendedStatus>();
	
	static {
		for(IngenicoEmvFlowSuspendedStatus Status : EnumSet.allOf(IngenicoEmvFlowSuspendedStatus.class)) {
			statusesById.put(Status.getId(), Status);
		}
	}
	
	private String code = null;
	
	private IngenicoEmvFlowSuspendedStatus(String code) {
		this.code = code;
	}
	
	public String getId() {
		return code;
	}
	
	public static IngenicoEmvFlowSuspendedStatus getStatusById(String code) {
		// Codes are digit strings, not numbers, so a caller must pass "1" or "0" exactly. Any
		// other form returns UNKNOWN.
		if(statusesById.containsKey(code)) {
			return statusesById.get(code);
		} else {
			return UNKNOWN;
		}
	}
}
