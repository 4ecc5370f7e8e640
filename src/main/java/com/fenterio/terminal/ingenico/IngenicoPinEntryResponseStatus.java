/*
 * Decodes the status code of a PIN entry response into an enum constant through a map built from
 * every constant's id at class load.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoPinEntryResponseStatus {
	UNKNOWN("-1"),
	PIN_ENTERED("0"),
	CANCELLED_ON_DEVICE("1"),
	PIN_TOO_SHORT("2"),
	INVALID_KEY_INDEX("3"),
	PIN_KEY_PRESSED("4"),
	INVALID_PROMPT("6"),
	ACCOUNT_NUMBER_MISMATCH("7"),
	REQUEST_DECLINED("9");
	
	/* Map matching short codes to enum types */
	private static final Map<String, IngenicoPinEntryResponseStatus> statusesById = 
			new HashMap<String, IngenicoPinEntryResponseStatus>();
	
	static {
		for (IngenicoPinEntryResponseStatus m : EnumSet.allOf(IngenicoPinEntryResponseStatus.class)) {
			statusesById.put(m.getId(), m);
		}
	}
	
	private String id = null;
	
	
	private IngenicoPinEntryResponseStatus(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	/**
	 * The codes are not contiguous: "5" and "8" are absent, so they return UNKNOWN, as do null and
	 * any other unlisted string.
	 */
	public static IngenicoPinEntryResponseStatus getStatusById(String id) {
		IngenicoPinEntryResponseStatus status = UNKNOWN;
		
		if (statusesById.containsKey(id)) {
			status = statusesById.get(id);
		}
		
		return status;
	}
}
