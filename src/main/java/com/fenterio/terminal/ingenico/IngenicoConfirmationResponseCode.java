/*
 * Maps the terminal's letter code for a confirmed EMV outcome to a constant, using an id map built
 * once in the static block from every constant's id.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Outcome of an EMV transaction as the terminal confirms it (non-EMV tag 1003).
 */
public enum IngenicoConfirmationResponseCode {
    UNKNOWN(""),
    APPROVED("A"),
    DECLINED("D"),
    COMPLETED("C"),
    ERROR("E");

    /**
     * Filled once by the static block and never changed afterwards.
     */
    private static final Map<String, IngenicoConfirmationResponseCode> idMap = new HashMap<>();

    static {
        for (IngenicoConfirmationResponseCode value : EnumSet.allOf(IngenicoConfirmationResponseCode.class)) {
            idMap.put(value.getId(), value);
        }
    }

    private final String id;

    IngenicoConfirmationResponseCode(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * An unlisted id gives UNKNOWN.
     */
    public static IngenicoConfirmationResponseCode getByCode(String id) {
        // Matching is exact and case sensitive: "A" gives APPROVED, while "a" gives UNKNOWN, and
        // null gives UNKNOWN too.
        if (idMap.containsKey(id)) {
            return idMap.get(id);
        }
        return UNKNOWN;
    }
}
