/*
 * Decodes two-digit transaction type codes into enum constants through a map built from every
 * constant's id at class load.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvTransactionType {
	UNKNOWN("-1"),
	PURCHASE("00"),
	REFUND("01");
	
	/* Map matching short codes to enum types */
	private static final Map<String, IngenicoEmvTransactionType> typesById = 
			new HashMap<String, IngenicoEmvTransactionType>();
	
	static {
		for (IngenicoEmvTransactionType m : EnumSet.allOf(IngenicoEmvTransactionType.class)) {
			typesById.put(m.getId(), m);
		}
	}
	
	private String id = null;
	
	
	private IngenicoEmvTransactionType(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	/**
	 * Ids are compared as strings, so "0" or "1" without the leading zero does not match "00" or
	 * "01" and returns UNKNOWN, as does null.
	 */
	public static IngenicoEmvTransactionType getTransactionTypeById(String id) {
		IngenicoEmvTransactionType type = UNKNOWN;
		
		if (typesById.containsKey(id)) {
			type = typesById.get(id);
		}
		
		return type;
	}
}
