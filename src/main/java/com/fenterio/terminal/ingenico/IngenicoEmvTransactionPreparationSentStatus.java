/*
 * Decodes a one-character flag for whether preparation data was sent into an enum constant, using
 * a map filled from every constant's id at class load.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvTransactionPreparationSentStatus {
	UNKNOWN("-1"),
	NOT_SENT("-"),
	SENT("S"),
	SEND_FAILED("F");
	
	/* Map matching short codes to enum types */
	private static final Map<String, IngenicoEmvTransactionPreparationSentStatus> statusesById = 
			new HashMap<String, IngenicoEmvTransactionPreparationSentStatus>();
	
	static {
		for (IngenicoEmvTransactionPreparationSentStatus m : EnumSet.allOf(IngenicoEmvTransactionPreparationSentStatus.class)) {
			statusesById.put(m.getId(), m);
		}
	}
	
	private String id = null;
	
	
	private IngenicoEmvTransactionPreparationSentStatus(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	/**
	 * The match is exact and case-sensitive, so "s" or null falls through to UNKNOWN; callers
	 * never receive null from this method.
	 */
	public static IngenicoEmvTransactionPreparationSentStatus getStatusById(String id) {
		IngenicoEmvTransactionPreparationSentStatus status = UNKNOWN;
		
		if (statusesById.containsKey(id)) {
			status = statusesById.get(id);
		}
		
		return status;
	}
}
