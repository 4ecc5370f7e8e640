/*
 * Translates amount-confirmation codes into enum constants. Each constant carries its code, the
 * static block indexes all constants by that code, and getStatusById looks codes up in that index.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvAmountConfirmedStatus {
	UNKNOWN("-1"),
	NOT_CONFIRMED("-"),
	CONFIRMATION_ACCEPTED("A"),
	CONFIRMATION_REJECTED("R");
	
	/**
	 * The static block below reads this map, so the declaration must stay above the block in
	 * source order.
	 */
	private static final Map<String, IngenicoEmvAmountConfirmedStatus> statusesById = new HashMap<String, IngenicoEmvAmountConfirmedStatus>();
	
	static {
		for(IngenicoEmvAmountConfirmedStatus Status : EnumSet.allOf(IngenicoEmvAmountConfirmedStatus.class)) {
			statusesById.put(Status.getId(), Status);
		}
	}
	
	private String code = null;
	
	private IngenicoEmvAmountConfirmedStatus(String code) {
		this.code = code;
	}
	
	public String getId() {
		return code;
	}
	
	public static IngenicoEmvAmountConfirmedStatus getStatusById(String code) {
		if(statusesById.containsKey(code)) {
			return statusesById.get(code);
		} else {
			return UNKNOWN;
		}
	}
}
