/*
 * Turns the code for the authorization-confirmation send state into an enum constant. A map filled
 * once at class load does the lookup, and any code without an entry yields UNKNOWN.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvAuthConfirmationSentStatus {
	UNKNOWN("-1"),
	NOT_SENT("-"),
	SENT("S"),
	SEND_FAILED("F");
	
	private static final Map<String, IngenicoEmvAuthConfirmationSentStatus> statusesById = new HashMap<String, IngenicoEmvAuthConfirmationSentStatus>();
	
	static {
		for(IngenicoEmvAuthConfirmationSentStatus Status : EnumSet.allOf(IngenicoEmvAuthConfirmationSentStatus.class)) {
			statusesById.put(Status.getId(), Status);
		}
	}
	
	private String code = null;
	
	private IngenicoEmvAuthConfirmationSentStatus(String code) {
		this.code = code;
	}
	
	public String getId() {
		return code;
	}
	
	/**
	 * Any miss, whether the code is unrecognised, empty or null, returns UNKNOWN, so a result of
	 * UNKNOWN does not show which kind of input caused it.
	 */
	public static IngenicoEmvAuthConfirmationSentStatus getStatusById(String code) {
		if(statusesById.containsKey(code)) {
			return statusesById.get(code);
		} else {
			return UNKNOWN;
		}
	}
}
