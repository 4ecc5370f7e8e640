/*
 * Converts authorization-request send codes into enum constants. The static block indexes the
 * constants by code, and getStatusById reads that index, falling back to UNKNOWN.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvAuthRequestSentStatus {
	UNKNOWN("-1"),
	NOT_SENT("-"),
	SENT("S"),
	SEND_FAILED("F");
	
	/**
	 * Entries are added only in the static block below. After class initialization the map is only
	 * read.
	 */
	private static final Map<String, IngenicoEmvAuthRequestSentStatus> statusesById = new HashMap<String, IngenicoEmvAuthRequestSentStatus>();
	
	static {
		for(IngenicoEmvAuthRequestSentStatus Status : EnumSet.allOf(IngenicoEmvAuthRequestSentStatus.class)) {
			statusesById.put(Status.getId(), Status);
		}
	}
	
	private String code = null;
	
	private IngenicoEmvAuthRequestSentStatus(String code) {
		this.code = code;
	}
	
	public String getId() {
		return code;
	}
	
	public static IngenicoEmvAuthRequestSentStatus getStatusById(String code) {
		if(statusesById.containsKey(code)) {
			return statusesById.get(code);
		} else {
			return UNKNOWN;
		}
	}
}
