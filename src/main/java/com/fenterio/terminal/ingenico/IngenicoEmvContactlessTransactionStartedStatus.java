/*
 * Maps the contactless-transaction start flag to enum constants. Here the codes are the digit
 * strings "0" and "1", plus "-" when no contactless card is detected. A static index performs the
 * lookup.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvContactlessTransactionStartedStatus {
	UNKNOWN("-1"),
	NO_CONTACTLESS_DETECTED("-"),
	STOPPED("0"),
	STARTED("1");
	
	private static final Map<String, IngenicoEmvContactlessTransactionStartedStatus> statusesById = new HashMap<String, IngenicoEmvContactlessTransactionStartedStatus>();
	
	static {
		for(IngenicoEmvContactlessTransactionStartedStatus Status : EnumSet.allOf(IngenicoEmvContactlessTransactionStartedStatus.class)) {
			statusesById.put(Status.getId(), Status);
		}
	}
	
	private String code = null;
	
	private IngenicoEmvContactlessTransactionStartedStatus(String code) {
		this.code = code;
	}
	
	public String getId() {
		return code;
	}
	
	public static IngenicoEmvContactlessTransactionStartedStatus getStatusById(String code) {
		// Codes are compared as strings, so "1" gives STARTED, while "01" or " 1" gives UNKNOWN.
		// Callers must pass the exact text.
		if(statusesById.containsKey(code)) {
			return statusesById.get(code);
		} else {
			return UNKNOWN;
		}
	}
}
