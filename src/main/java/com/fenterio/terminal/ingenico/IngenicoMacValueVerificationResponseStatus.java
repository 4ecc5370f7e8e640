/*
 * Decodes the status code of a MAC value verification response into an enum constant through a map
 * built from every constant's id at class load.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoMacValueVerificationResponseStatus {
	UNKNOWN("-1"),
	SUCCESS("0"),
	FAILURE("1"),
	SECURITY_APPLICATION_ERROR("9");
	
	/* Map matching short codes to enum types */
	private static final Map<String, IngenicoMacValueVerificationResponseStatus> statusesById = 
			new HashMap<String, IngenicoMacValueVerificationResponseStatus>();
	
	static {
		for (IngenicoMacValueVerificationResponseStatus m : EnumSet.allOf(IngenicoMacValueVerificationResponseStatus.class)) {
			statusesById.put(m.getId(), m);
		}
	}
	
	private String id = null;
	
	
	private IngenicoMacValueVerificationResponseStatus(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	/**
	 * Unlisted ids, including "2", "09" and null, return UNKNOWN instead of null, because the
	 * string must equal one of the declared codes exactly.
	 */
	public static IngenicoMacValueVerificationResponseStatus getStatusById(String id) {
		IngenicoMacValueVerificationResponseStatus status = UNKNOWN;
		
		if (statusesById.containsKey(id)) {
			status = statusesById.get(id);
		}
		
		return status;
	}
}
