/*
 * Resolves MAC verification codes to enum constants: "P" passed, "F" failed, "-" not performed. A
 * map built in the static block backs the lookup, which defaults to UNKNOWN.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvMacVerifiedStatus {
	UNKNOWN("-1"),
	NO_MAC_VERIFICATION_PERFORMED("-"),
	VERIFICATION_PASSED("P"),
	VERIFICATION_FAILED("F");
	
	private static final Map<String, IngenicoEmvMacVerifiedStatus> statusesById = new HashMap<String, IngenicoEmvMacVerifiedStatus>();
	
	static {
		for(IngenicoEmvMacVerifiedStatus Status : EnumSet.allOf(IngenicoEmvMacVerifiedStatus.class)) {
			statusesById.put(Status.getId(), Status);
		}
	}
	
	private String code = null;
	
	private IngenicoEmvMacVerifiedStatus(String code) {
		this.code = code;
	}
	
	public String getId() {
		return code;
	}
	
	public static IngenicoEmvMacVerifiedStatus getStatusById(String code) {
		// A code that is not exactly "P", "F", "-" or "-1" returns UNKNOWN, which is distinct from
		// NO_MAC_VERIFICATION_PERFORMED.
		if(statusesById.containsKey(code)) {
			return statusesById.get(code);
		} else {
			return UNKNOWN;
		}
	}
}
