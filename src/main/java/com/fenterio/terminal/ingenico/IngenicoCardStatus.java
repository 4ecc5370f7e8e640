package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Chip card state, as the terminal reports it in the card status message (M09).
 */
public enum IngenicoCardStatus {
    UNKNOWN(""),
    INSERTED("I"),
    REMOVED("R");

    private static final Map<String, IngenicoCardStatus> idMap = new HashMap<>();

    static {
        for (IngenicoCardStatus value : EnumSet.allOf(IngenicoCardStatus.class)) {
            idMap.put(value.getId(), value);
        }
    }

    private final String id;

    IngenicoCardStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * An unlisted id gives UNKNOWN.
     */
    public static IngenicoCardStatus getStatusById(String id) {
        if (idMap.containsKey(id)) {
            return idMap.get(id);
        }
        return UNKNOWN;
    }
}
