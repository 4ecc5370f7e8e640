/*
 * Turns the exit status code of a card read into a constant through an id map that the static
 * block fills once with every constant; the ids are all distinct, so no entry overwrites another.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * How a card read (M23) ended, as the terminal reports it.
 */
public enum IngenicoCardReadExitStatus {
    UNKNOWN(""),
    SUCCESS("0"),
    BAD_READ("1"),
    BUTTON_PRESSED("2"),
    CANCELLED_ON_DEVICE("3"),
    CARD_DECLINED("4"),
    ENCRYPTION_FAILED("5"),
    INVALID_PROMPT("6"),
    AMOUNT_NOT_SET("7"),
    AT_LEAST_ONE_READER_DISABLED("8"),
    BAD_KEY_CARD("9"),
    CARD_FLOOR_LIMIT_EXCEEDED("10"),
    CARD_PROXIMITY_FLOOR_LIMIT_EXCEEDED("11");

    private static final Map<String, IngenicoCardReadExitStatus> idMap = new HashMap<>();

    static {
        // Enum constants are built before the static block runs, so getId already holds each
        // constant's id here.
        for (IngenicoCardReadExitStatus value : EnumSet.allOf(IngenicoCardReadExitStatus.class)) {
            idMap.put(value.getId(), value);
        }
    }

    private final String id;

    IngenicoCardReadExitStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * An unlisted id gives UNKNOWN.
     */
    public static IngenicoCardReadExitStatus getExitStatusById(String id) {
        // Codes match as exact strings: "10" gives CARD_FLOOR_LIMIT_EXCEEDED, but "010" gives
        // UNKNOWN, as does null.
        if (idMap.containsKey(id)) {
            return idMap.get(id);
        }
        return UNKNOWN;
    }
}
