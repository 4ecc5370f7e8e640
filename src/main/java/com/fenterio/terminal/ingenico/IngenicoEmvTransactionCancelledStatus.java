/*
 * Decodes a one-character cancellation flag into an enum constant through a map that is filled
 * from every constant's id when the class loads.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvTransactionCancelledStatus {
	UNKNOWN("-1"),
	NOT_CANCELLED("-"),
	CANCELLED("C");
	
	/* Map matching short codes to enum types */
	private static final Map<String, IngenicoEmvTransactionCancelledStatus> statusesById = 
			new HashMap<String, IngenicoEmvTransactionCancelledStatus>();
	
	static {
		for (IngenicoEmvTransactionCancelledStatus m : EnumSet.allOf(IngenicoEmvTransactionCancelledStatus.class)) {
			statusesById.put(m.getId(), m);
		}
	}
	
	private String id = null;
	
	
	private IngenicoEmvTransactionCancelledStatus(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	/**
	 * Any id not in the map, including null or lowercase "c", yields UNKNOWN rather than null, and
	 * UNKNOWN's own id "-1" maps back to UNKNOWN.
	 */
	public static IngenicoEmvTransactionCancelledStatus getStatusById(String id) {
		IngenicoEmvTransactionCancelledStatus status = UNKNOWN;
		
		if (statusesById.containsKey(id)) {
			status = statusesById.get(id);
		}
		
		return status;
	}
}
