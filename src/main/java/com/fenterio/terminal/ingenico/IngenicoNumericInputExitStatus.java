/*
 * Decodes the exit status of numeric input into an enum constant, using a map filled from every
 * constant's id when the class loads.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoNumericInputExitStatus {
	UNKNOWN("-1"),
	ENTER_PRESSED("0"),
	CANCELLED_ON_DEVICE("1"),
	BUTTON_PRESSED("2"),
	INVALID_FORM("4"),
	INVALID_INPUT_FORMAT("5"),
	INVALID_PROMPT("6"),
	INPUT_BASE64_ENCODED("8"),
	INPUT_DECLINED("9"),
	ERROR_RETURNING_RESPONSE("E");
	
	/* Map matching short codes to enum types */
	private static final Map<String, IngenicoNumericInputExitStatus> statusesById = 
			new HashMap<String, IngenicoNumericInputExitStatus>();
	
	static {
		for (IngenicoNumericInputExitStatus m : EnumSet.allOf(IngenicoNumericInputExitStatus.class)) {
			statusesById.put(m.getId(), m);
		}
	}
	
	private String id = null;
	
	
	private IngenicoNumericInputExitStatus(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	/**
	 * Codes are matched exactly: unlisted digits such as "3" or "7", lowercase "e" and null all
	 * return UNKNOWN rather than null.
	 */
	public static IngenicoNumericInputExitStatus getExitStatusById(String id) {
		IngenicoNumericInputExitStatus status = UNKNOWN;
		
		if (statusesById.containsKey(id)) {
			status = statusesById.get(id);
		}
		
		return status;
	}
}
