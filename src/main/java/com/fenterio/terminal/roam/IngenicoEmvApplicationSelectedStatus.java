/*
 * Maps a one-character status id to an application-selection status: "-" to NOT_SELECTED, "M" to
 * MANUALLY_SELECTED and "A" to AUTOMATICALLY_SELECTED. UNKNOWN is registered under "-1" and is
 * also the result for any other id.
 */
package com.fenterio.terminal.roam;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvApplicationSelectedStatus {
	UNKNOWN ("-1"), 
	NOT_SELECTED ("-"), 
	MANUALLY_SELECTED ("M"), 
	AUTOMATICALLY_SELECTED ("A");
	
	private String id = null;
    private static final Map<String, IngenicoEmvApplicationSelectedStatus> byId = new HashMap<String, IngenicoEmvApplicationSelectedStatus>();
    static {
        for (IngenicoEmvApplicationSelectedStatus e: EnumSet.allOf(IngenicoEmvApplicationSelectedStatus.class)) {
            byId.put(e.getId(), e);
        }
    }
    /**
     * <Private Constructor>
     * @param id
     */
    IngenicoEmvApplicationSelectedStatus (String id) {
        this.id = id ;
    }

    public String getId() {
        return id;
    }

	/**
	 * Exact, case-sensitive lookup: "m" returns UNKNOWN, and so does null, since
	 * HashMap.containsKey accepts null.
	 */
	public static IngenicoEmvApplicationSelectedStatus getStatusById (String id) {
		if (byId.containsKey(id)) {
	        return byId.get(id );
	    }

		return UNKNOWN;
	}
}
