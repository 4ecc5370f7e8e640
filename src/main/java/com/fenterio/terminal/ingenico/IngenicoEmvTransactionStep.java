/*
 * Decodes single-letter transaction step codes, "A" through "T", into enum constants through a map
 * filled from every constant's id when the class loads; unmatched codes become UNKNOWN.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvTransactionStep {
	UNKNOWN("-1"),
	EMV_START("A"),
	LANGUAGE_SELECTION("B"),
	APPLICATION_SELECTION("C"),
	APPLICATION_SELECTION_CONFIRMATION("D"),
	APPLICATION_FINAL_SELECTION("E"),
	GET_TRANSACTION_AMOUNT("F"),
	SET_PROPRIETARY_TAGS_AT_APPLICATION_SELECTION("G"),
	READ_APPLICATION_DATA_PAN_READY("H"),
	SET_PAYMENT_TYPE("I"),
	GET_CASHBACK_AMOUNT("J"),
	READ_APPLICATION_DATA_CHANGE_TRANSACTION_AMOUNT("K"),
	AMOUNT_CONFIRMATION("L"),
	ACCOUNT_SELECTION("M"),
	OFFLINE_PIN_ENTRY("N"),
	ONLINE_PIN_ENTRY("O"),
	LAST_TRANSACTION_DATA_REQUEST("P"),
	TERMINAL_ACTION_ANALYSIS("Q"),
	SET_PROPRIETARY_TAGS_BEFORE_ONLINE_AUTHORIZATION("R"),
	ONLINE_AUTHORIZATION_IN_PROGRESS("S"),
	EMV_STOP("T");
	
	/* Map matching short codes to enum types */
	private static final Map<String, IngenicoEmvTransactionStep> stepsById = 
			new HashMap<String, IngenicoEmvTransactionStep>();
	
	static {
		for (IngenicoEmvTransactionStep m : EnumSet.allOf(IngenicoEmvTransactionStep.class)) {
			stepsById.put(m.getId(), m);
		}
	}
	
	/**
	 * Each id must stay unique: if two constants shared one, the later put in the static block
	 * would replace the earlier, and the first could no longer be found.
	 */
	private String id = null;
	
	
	private IngenicoEmvTransactionStep(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	/**
	 * Lookup is exact and case-sensitive, so "a" or null returns UNKNOWN, as does any letter past
	 * "T", such as "U".
	 */
	public static IngenicoEmvTransactionStep getTransactionStepById(String id) {
		IngenicoEmvTransactionStep step = UNKNOWN;
		
		if (stepsById.containsKey(id)) {
			step = stepsById.get(id);
		}
		
		return step;
	}
}
