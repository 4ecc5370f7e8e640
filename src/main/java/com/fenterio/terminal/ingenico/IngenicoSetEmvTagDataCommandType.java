/*
 * Maps the single-letter command codes for setting EMV tag data to enum constants, using a lookup
 * map filled from every constant's id when the class loads.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoSetEmvTagDataCommandType {
    /**
     * UNSET has a null id, so a null lookup returns UNSET. UNKNOWN has the empty id, so "" returns
     * UNKNOWN; HashMap accepts both keys.
     */
    UNSET(null),
    UNKNOWN(""),
    TAG_DATA_ONLY("T"),
    RESUME_AND_SKIP_BUILTIN_SCREEN("J"),
    RESUME_AND_RUN_BUILTIN_SCREEN("R"),
    CLEAR_SUSPEND_LIST_AND_RESUME("G"),
    CANCEL_TRANSACTION("C"),
    REQUEST_AAC_FOR_TRANSACTION("A");

    private static final Map<String,IngenicoSetEmvTagDataCommandType> idMap = new HashMap<>();

    // Static block
    static
    {
        EnumSet<IngenicoSetEmvTagDataCommandType> allValues = EnumSet.allOf(IngenicoSetEmvTagDataCommandType.class);
        for(IngenicoSetEmvTagDataCommandType status : allValues) {
            idMap.put(status.getId(), status);
        }
    }

    // Enum values
    private String id = null;

    // Constructor
    IngenicoSetEmvTagDataCommandType(String id) {
        this.id = id;
    }

    // Getter
    public String getId() {
        return id;
    }

    // Getter
    public static IngenicoSetEmvTagDataCommandType getAccountTypeById(String id) {
        // Unlisted codes fall back to UNKNOWN: "X" gives UNKNOWN, while "C" gives
        // CANCEL_TRANSACTION.
        if (idMap.containsKey(id)) {
            return  idMap.get(id);
        }
        return UNKNOWN;
    }
}
