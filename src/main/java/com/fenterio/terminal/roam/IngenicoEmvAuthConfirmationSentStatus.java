/*
 * Maps a one-character id to a sent status: "-" to NOT_SENT, "S" to SENT and "F" to SEND_FAILED.
 * UNKNOWN is registered under "-1" and is also the result for any unmatched id.
 */
package com.fenterio.terminal.roam;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvAuthConfirmationSentStatus {
	UNKNOWN ("-1"), 
	NOT_SENT ("-"), 
	SENT ("S"), 
	SEND_FAILED ("F");
	
	private String id = null;
    private static final Map<String, IngenicoEmvAuthConfirmationSentStatus> byId = new HashMap<String, IngenicoEmvAuthConfirmationSentStatus>();
    static {
        for (IngenicoEmvAuthConfirmationSentStatus e: EnumSet.allOf(IngenicoEmvAuthConfirmationSentStatus.class)) {
            byId.put(e.getId(), e);
        }
    }
    /**
     * <Private Constructor>
     * @param id
     */
    IngenicoEmvAuthConfirmationSentStatus (String id) {
        this.id = id ;
    }

    public String getId() {
        return id;
    }

	/**
	 * Exact, case-sensitive lookup: "s" returns UNKNOWN, and so does null, since
	 * HashMap.containsKey accepts null.
	 */
	public static IngenicoEmvAuthConfirmationSentStatus getStatusById (String id) {
		if (byId.containsKey(id)) {
	        return byId.get(id );
	    }

		return UNKNOWN;
	}
}
