/*
 * Maps language-selection codes to enum constants through a code-keyed map filled once at class
 * load. Unrecognised codes become UNKNOWN.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvLanguageSelectedStatus {
	UNKNOWN("-1"),
	NOT_SELECTED("-"),
	MANUALLY_SELECTED("M"),
	AUTOMATICALLY_SELECTED("A");
	
	private static final Map<String, IngenicoEmvLanguageSelectedStatus> statusesById = new HashMap<String, IngenicoEmvLanguageSelectedStatus>();
	
	static {
		for(IngenicoEmvLanguageSelectedStatus Status : EnumSet.allOf(IngenicoEmvLanguageSelectedStatus.class)) {
			statusesById.put(Status.getId(), Status);
		}
	}
	
	private String code = null;
	
	private IngenicoEmvLanguageSelectedStatus(String code) {
		this.code = code;
	}
	
	public String getId() {
		return code;
	}
	
	public static IngenicoEmvLanguageSelectedStatus getStatusById(String code) {
		// "M" gives MANUALLY_SELECTED and "A" gives AUTOMATICALLY_SELECTED. Lowercase letters,
		// empty strings and null all give UNKNOWN.
		if(statusesById.containsKey(code)) {
			return statusesById.get(code);
		} else {
			return UNKNOWN;
		}
	}
}
