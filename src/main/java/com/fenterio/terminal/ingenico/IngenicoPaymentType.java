/*
 * Decodes one-letter payment type codes into enum constants through a map filled from every
 * constant's id at class load.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoPaymentType {
	DEBIT("A"),
	CREDIT("B"),
	EBT_CASH("C"),
	EBT_FOOD_STAMP("D"),
	STORE_CHARGE("E"),
	LOYALTY("F"),
	PAYPAL("G"),
	EMV("H");
	
	/* Map matching short codes to enum types */
	private static final Map<String, IngenicoPaymentType> typesById = 
			new HashMap<String, IngenicoPaymentType>();
	
	static {
		for (IngenicoPaymentType m : EnumSet.allOf(IngenicoPaymentType.class)) {
			typesById.put(m.getId(), m);
		}
	}
	
	private String id = null;
	
	
	private IngenicoPaymentType(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	/**
	 * There is no UNKNOWN constant here, so unlike the other lookups this returns null for any
	 * unlisted id, for lowercase letters and for a null id.
	 */
	public static IngenicoPaymentType getPaymentTypeById(String id) {
		return typesById.get(id);
	}
}
