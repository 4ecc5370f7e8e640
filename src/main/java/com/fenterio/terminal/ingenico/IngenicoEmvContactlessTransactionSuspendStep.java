/*
 * Maps the lowercase letter codes of contactless suspend steps to enum constants. The static block
 * indexes every step by code at class load, and getTransactionStepById resolves codes through that
 * index, returning UNKNOWN on a miss.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvContactlessTransactionSuspendStep {
	UNKNOWN("-1"),

	ONLINE_PIN_ENTRY("c"),
	MESSAGE_DISPLAY("d"),
	RETAP_REQUIRED("e"),

	DATA_BEFORE_TRANSACTION_RESULT("f");

	/**
	 * Filled only by the static block below, which must follow this declaration because it reads
	 * the map.
	 */
	private static final Map<String, IngenicoEmvContactlessTransactionSuspendStep> stepsById = new HashMap<String, IngenicoEmvContactlessTransactionSuspendStep>();

	static {
		for(IngenicoEmvContactlessTransactionSuspendStep step : EnumSet.allOf(IngenicoEmvContactlessTransactionSuspendStep.class)) {
			stepsById.put(step.getId(), step);
		}
	}

	private String code = null;

	private IngenicoEmvContactlessTransactionSuspendStep(String code) {
		this.code = code;
	}

	/**
	 * Get transaction step identifier.
	 */
	public String getId() {
		return code;
	}

	/**
	 * Get transaction step by id.
	 */
	public static IngenicoEmvContactlessTransactionSuspendStep getTransactionStepById(String code) {
		// The step codes are lowercase, so "c" gives ONLINE_PIN_ENTRY while "C" gives UNKNOWN. A
		// null code also gives UNKNOWN.
		if(stepsById.containsKey(code)) {
			return stepsById.get(code);
		} else {
			return UNKNOWN;
		}
	}
}
