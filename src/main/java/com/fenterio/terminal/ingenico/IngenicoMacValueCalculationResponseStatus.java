/*
 * Decodes the status code of a MAC value calculation response into an enum constant, using a map
 * filled from every constant's id at class load.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoMacValueCalculationResponseStatus {
	UNKNOWN("-1"),
	SUCCESS("0"),
	FAILURE("1"),
	SECURITY_APPLICATION_ERROR("9");
	
	/* Map matching short codes to enum types */
	private static final Map<String, IngenicoMacValueCalculationResponseStatus> statusesById = 
			new HashMap<String, IngenicoMacValueCalculationResponseStatus>();
	
	static {
		for (IngenicoMacValueCalculationResponseStatus m : EnumSet.allOf(IngenicoMacValueCalculationResponseStatus.class)) {
			statusesById.put(m.getId(), m);
		}
	}
	
	private String id = null;
	
	
	private IngenicoMacValueCalculationResponseStatus(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	/**
	 * Any id missing from the map, such as "2" or null, returns UNKNOWN instead of null, so
	 * callers can compare the result without a null check.
	 */
	public static IngenicoMacValueCalculationResponseStatus getStatusById(String id) {
		IngenicoMacValueCalculationResponseStatus status = UNKNOWN;
		
		if (statusesById.containsKey(id)) {
			status = statusesById.get(id);
		}
		
		return status;
	}
}
