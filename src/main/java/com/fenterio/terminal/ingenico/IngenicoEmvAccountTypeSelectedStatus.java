/*
 * Converts the account-type selection code reported by the terminal into an enum constant. The
 * static block indexes every constant by its code once, at class load, and getStatusById resolves
 * codes through that index.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvAccountTypeSelectedStatus {
	UNKNOWN("-1"),
	NOT_SELECTED("-"),
	SELECTED_CHECKING("C"),
	SELECTED_SAVINGS("S");
	
	private static final Map<String, IngenicoEmvAccountTypeSelectedStatus> statusesById = new HashMap<String, IngenicoEmvAccountTypeSelectedStatus>();
	
	static {
		for(IngenicoEmvAccountTypeSelectedStatus Status : EnumSet.allOf(IngenicoEmvAccountTypeSelectedStatus.class)) {
			statusesById.put(Status.getId(), Status);
		}
	}
	
	private String code = null;
	
	private IngenicoEmvAccountTypeSelectedStatus(String code) {
		this.code = code;
	}
	
	public String getId() {
		return code;
	}
	
	public static IngenicoEmvAccountTypeSelectedStatus getStatusById(String code) {
		// Matching is exact and case-sensitive, so "c" returns UNKNOWN rather than
		// SELECTED_CHECKING. A null code also falls through to UNKNOWN, because no key in the map
		// is null.
		if(statusesById.containsKey(code)) {
			return statusesById.get(code);
		} else {
			return UNKNOWN;
		}
	}
}
