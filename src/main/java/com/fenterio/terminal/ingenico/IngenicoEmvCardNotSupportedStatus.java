/*
 * Maps the card-not-supported flag code to one of three enum constants. A static index built at
 * class load is used by getStatusById, which returns UNKNOWN for unrecognised codes.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvCardNotSupportedStatus {
	UNKNOWN("-1"),
	NO_STATUS_AVAILABLE("-"),
	CARD_NOT_SUPPORTED("N");
	
	private static final Map<String, IngenicoEmvCardNotSupportedStatus> statusesById = new HashMap<String, IngenicoEmvCardNotSupportedStatus>();
	
	static {
		for(IngenicoEmvCardNotSupportedStatus Status : EnumSet.allOf(IngenicoEmvCardNotSupportedStatus.class)) {
			statusesById.put(Status.getId(), Status);
		}
	}
	
	private String code = null;
	
	private IngenicoEmvCardNotSupportedStatus(String code) {
		this.code = code;
	}
	
	public String getId() {
		return code;
	}
	
	public static IngenicoEmvCardNotSupportedStatus getStatusById(String code) {
		// Only "N" yields CARD_NOT_SUPPORTED. "-" yields NO_STATUS_AVAILABLE, and anything else
		// yields UNKNOWN.
		if(statusesById.containsKey(code)) {
			return statusesById.get(code);
		} else {
			return UNKNOWN;
		}
	}
}
