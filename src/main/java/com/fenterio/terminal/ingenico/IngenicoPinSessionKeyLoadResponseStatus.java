/*
 * Decodes the status code of a PIN session key load response into an enum constant, using a map
 * filled from every constant's id at class load.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoPinSessionKeyLoadResponseStatus {
	UNKNOWN("-1"),
	SUCCESS("0"),
	FAILURE("1");
	
	/* Map matching short codes to enum types */
	private static final Map<String, IngenicoPinSessionKeyLoadResponseStatus> statusesById = 
			new HashMap<String, IngenicoPinSessionKeyLoadResponseStatus>();
	
	static {
		for (IngenicoPinSessionKeyLoadResponseStatus m : EnumSet.allOf(IngenicoPinSessionKeyLoadResponseStatus.class)) {
			statusesById.put(m.getId(), m);
		}
	}
	
	private String id = null;
	
	
	private IngenicoPinSessionKeyLoadResponseStatus(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	/**
	 * Only "0" and "1" map to SUCCESS and FAILURE; any other id, including null, returns UNKNOWN.
	 */
	public static IngenicoPinSessionKeyLoadResponseStatus getStatusById(String id) {
		IngenicoPinSessionKeyLoadResponseStatus status = UNKNOWN;
		
		if (statusesById.containsKey(id)) {
			status = statusesById.get(id);
		}
		
		return status;
	}
}
