/*
 * Resolves application-confirmation codes to enum constants through a code-keyed map built at
 * class load. Codes that do not match become UNKNOWN instead of null, so callers never get a null
 * result.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvApplicationConfirmedStatus {
	UNKNOWN("-1"),
	NOT_CONFIRMED("-"),
	CONFIRMATION_ACCEPTED("A"),
	CONFIRMATION_REJECTED("R");
	
	private static final Map<String, IngenicoEmvApplicationConfirmedStatus> statusesById = new HashMap<String, IngenicoEmvApplicationConfirmedStatus>();
	
	static {
		for(IngenicoEmvApplicationConfirmedStatus Status : EnumSet.allOf(IngenicoEmvApplicationConfirmedStatus.class)) {
			statusesById.put(Status.getId(), Status);
		}
	}
	
	private String code = null;
	
	private IngenicoEmvApplicationConfirmedStatus(String code) {
		this.code = code;
	}
	
	public String getId() {
		return code;
	}
	
	/**
	 * For example, "R" gives CONFIRMATION_REJECTED and "X" gives UNKNOWN. "-1" also gives UNKNOWN,
	 * but through the map, since UNKNOWN was indexed under that code.
	 */
	public static IngenicoEmvApplicationConfirmedStatus getStatusById(String code) {
		if(statusesById.containsKey(code)) {
			return statusesById.get(code);
		} else {
			return UNKNOWN;
		}
	}
}
