/*
 * Decodes numeric file write status codes, held as strings, into enum constants through a map
 * filled from every constant's id when the class loads.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoFileWriteStatus {
	UNKNOWN("-1"),
	SUCCESS("0"),
	OUT_OF_ORDER_MESSAGE("1"),
	FILE_IO_ERROR("2"),
	DATA_ERROR("3"),
	ERROR_UNPACKING_FILE("8"),
	ABORT_CURRENT_FILE("9"),
	STARTING_SINGLE_RECORD_FILE_WRITE("15"),
	STARTING_MULTI_RECORD_FILE_WRITE("16"),
	DATA_BLOCK_WRITTEN("17");
	
	/* Map matching short codes to enum types */
	private static final Map<String, IngenicoFileWriteStatus> statusesById = 
			new HashMap<String, IngenicoFileWriteStatus>();
	
	static {
		for (IngenicoFileWriteStatus m : EnumSet.allOf(IngenicoFileWriteStatus.class)) {
			statusesById.put(m.getId(), m);
		}
	}
	
	private String id = null;
	
	
	private IngenicoFileWriteStatus(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	/**
	 * Because the comparison is on strings rather than numbers, "015" or " 15" does not match "15"
	 * and returns UNKNOWN; codes absent from the list, such as "4", also return UNKNOWN.
	 */
	public static IngenicoFileWriteStatus getFileWriteStatusById(String id) {
		IngenicoFileWriteStatus status = UNKNOWN;
		
		if (statusesById.containsKey(id)) {
			status = statusesById.get(id);
		}
		
		return status;
	}
}
