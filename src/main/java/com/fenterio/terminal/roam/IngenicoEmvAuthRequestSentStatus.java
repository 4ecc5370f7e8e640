/*
 * Maps a one-character id to a sent status using the same ids as the confirmation status: "-", "S"
 * and "F". UNKNOWN is registered under "-1" and is also the result for anything unmatched.
 */
package com.fenterio.terminal.roam;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvAuthRequestSentStatus {
	UNKNOWN ("-1"), 
	NOT_SENT ("-"), 
	SENT ("S"), 
	SEND_FAILED ("F");
	
	private String id = null;
    private static final Map<String, IngenicoEmvAuthRequestSentStatus> byId = new HashMap<String, IngenicoEmvAuthRequestSentStatus>();
    static {
        for (IngenicoEmvAuthRequestSentStatus e: EnumSet.allOf(IngenicoEmvAuthRequestSentStatus.class)) {
            byId.put(e.getId(), e);
        }
    }
    /**
     * <Private Constructor>
     * @param id
     */
    IngenicoEmvAuthRequestSentStatus (String id) {
        this.id = id ;
    }

    public String getId() {
        return id;
    }

	/**
	 * Exact, case-sensitive lookup: "f" returns UNKNOWN, and so does null, since
	 * HashMap.containsKey accepts null.
	 */
	public static IngenicoEmvAuthRequestSentStatus getStatusById (String id) {
		if (byId.containsKey(id)) {
	        return byId.get(id );
	    }

		return UNKNOWN;
	}
}
