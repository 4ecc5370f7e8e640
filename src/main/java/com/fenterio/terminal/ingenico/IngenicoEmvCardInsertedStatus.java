/*
 * Resolves card insertion-state codes to enum constants through a map that the static block fills
 * at class load. Codes without an entry come back as UNKNOWN.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvCardInsertedStatus {
	UNKNOWN("-1"),
	NOT_INSERTED("-"),
	INSERTED("I"),
	REMOVED("R");
	
	private static final Map<String, IngenicoEmvCardInsertedStatus> statusesById = new HashMap<String, IngenicoEmvCardInsertedStatus>();
	
	static {
		for(IngenicoEmvCardInsertedStatus Status : EnumSet.allOf(IngenicoEmvCardInsertedStatus.class)) {
			statusesById.put(Status.getId(), Status);
		}
	}
	
	private String code = null;
	
	private IngenicoEmvCardInsertedStatus(String code) {
		this.code = code;
	}
	
	public String getId() {
		return code;
	}
	
	public static IngenicoEmvCardInsertedStatus getStatusById(String code) {
		// "I" gives INSERTED and "R" gives REMOVED. Any other code, including null, gives UNKNOWN.
		if(statusesById.containsKey(code)) {
			return statusesById.get(code);
		} else {
			return UNKNOWN;
		}
	}
}
