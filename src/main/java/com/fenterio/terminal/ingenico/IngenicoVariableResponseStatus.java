/*
 * Translates the status code returned with a variable response into an enum constant.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoVariableResponseStatus {
    /**
     * Codes start at "2"; there is no constant for "0" or "1".
     */
    SUCCESS("2"),
    ERROR("3"),
    INSUFFICIENT_MEMORY("4"),
    INVALID_ID("5"),
    NO_DATA("6");

    // Map with all available status types
    private static final Map<String,IngenicoVariableResponseStatus> idMap = new HashMap<>();

    // Static block to fill the map to be accessible using responseStatusId codes
    static
    {
        EnumSet<IngenicoVariableResponseStatus> allValues = EnumSet.allOf(IngenicoVariableResponseStatus.class);
        for(IngenicoVariableResponseStatus statusType : allValues) {
            idMap.put(statusType.getId(), statusType);
        }
    }

    private String id;

    IngenicoVariableResponseStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoVariableResponseStatus getStatusById(String id) {
        // There is no fallback: an unlisted code such as "1", or null, returns null, so callers
        // must check for null before switching on the result.
        return  idMap.get(id);
    }
}
