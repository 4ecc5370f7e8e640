package com.fenterio.terminal.ingenico.tms;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * File encoding sent with a device file write; the id is the value put into the request.
 */
public enum IngenicoFileEncodingFormat {
	
	BIT_7("7"), BIT_8("8");
	
	/**
	 * Declared before the static block so the map exists when the block fills it.
	 */
	private static final Map<String, IngenicoFileEncodingFormat> FORMATS_BY_ID = new HashMap<String, IngenicoFileEncodingFormat>();
	
	private String id = null;
	
	IngenicoFileEncodingFormat(String id) {
		this.id = id;
	}
	
	public String getId() {
		return this.id;
	}
	
	/**
	 * Returns null for any id other than "7" or "8", including null.
	 */
	public static IngenicoFileEncodingFormat getEncodingFormatById(String id) {
		return FORMATS_BY_ID.get(id);
	}
	
	static {
        // Fills the map once at class load, after all constants exist.
        for (IngenicoFileEncodingFormat fileEncodingFormat : EnumSet.allOf(IngenicoFileEncodingFormat.class))
        	FORMATS_BY_ID.put(fileEncodingFormat.getId(), fileEncodingFormat);
    }
}
