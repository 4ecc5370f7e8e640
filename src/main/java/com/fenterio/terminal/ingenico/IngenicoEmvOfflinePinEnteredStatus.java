/*
 * Turns the one-character code reporting whether an offline PIN was entered into an enum constant.
 * A table filled once at class load maps every constant's code back to its constant, and
 * getStatusById reads that table.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvOfflinePinEnteredStatus {
    UNKNOWN("-1"),
    OFFLINE_PIN_NOT_ENTERED("-"),
    OFFLINE_PIN_ENTERED("P");

    private final static Map<String, IngenicoEmvOfflinePinEnteredStatus> statusesById = new HashMap<String, IngenicoEmvOfflinePinEnteredStatus>();

    static {
        for (IngenicoEmvOfflinePinEnteredStatus status : EnumSet.allOf(IngenicoEmvOfflinePinEnteredStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private String code = null;

    IngenicoEmvOfflinePinEnteredStatus(String code) {
        this.code = code;
    }

    public String getId() {
        return code;
    }

    /**
     * Any code outside the table, such as null or "x", yields UNKNOWN rather than null.
     */
    public static IngenicoEmvOfflinePinEnteredStatus getStatusById(String id) {
        if (statusesById.containsKey(id)) {
            return statusesById.get(id);
        } else {
            return UNKNOWN;
        }
    }
}
