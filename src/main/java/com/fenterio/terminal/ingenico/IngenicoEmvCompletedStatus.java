/*
 * Maps completion-state codes to six enum constants, covering approval, decline and error
 * outcomes. A code-keyed map filled in the static block backs getStatusById.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvCompletedStatus {
	UNKNOWN("-1"),
	NOT_COMPLETED("-"),
	COMPLETED("C"),
	COMPLETED_WITH_APPROVAL("A"),
	COMPLETED_WITH_DECLINE("D"),
	ERROR("E");
	
	private static final Map<String, IngenicoEmvCompletedStatus> statusesById = new HashMap<String, IngenicoEmvCompletedStatus>();
	
	static {
		for(IngenicoEmvCompletedStatus Status : EnumSet.allOf(IngenicoEmvCompletedStatus.class)) {
			statusesById.put(Status.getId(), Status);
		}
	}
	
	private String code = null;
	
	private IngenicoEmvCompletedStatus(String code) {
		this.code = code;
	}
	
	public String getId() {
		return code;
	}
	
	public static IngenicoEmvCompletedStatus getStatusById(String code) {
		// "A" gives COMPLETED_WITH_APPROVAL, "D" gives COMPLETED_WITH_DECLINE and "E" gives ERROR.
		// Plain "C" gives COMPLETED with no outcome attached.
		if(statusesById.containsKey(code)) {
			return statusesById.get(code);
		} else {
			return UNKNOWN;
		}
	}
}
