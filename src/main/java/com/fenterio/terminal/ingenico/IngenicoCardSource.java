package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Where a card read took the card from, as the terminal reports it in the card read response.
 */
public enum IngenicoCardSource {
    UNSET(null),
    UNKNOWN(""),
    SWIPE("M"),
    SWIPE2("2"),
    CHIP_CONTACT("S"),
    CHIP_PROXIMITY("C"),
    MSD_PROXIMITY("P"),
    MANUAL_ENTRY("H"),
    MOBILE("T");

    private static final Map<String, IngenicoCardSource> idMap = new HashMap<>();

    static {
        for (IngenicoCardSource value : EnumSet.allOf(IngenicoCardSource.class)) {
            idMap.put(value.getId(), value);
        }
    }

    private final String id;

    IngenicoCardSource(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * An unlisted id gives UNKNOWN.
     */
    public static IngenicoCardSource getCardSourceById(String id) {
        if (idMap.containsKey(id)) {
            return idMap.get(id);
        }
        return UNKNOWN;
    }
}
