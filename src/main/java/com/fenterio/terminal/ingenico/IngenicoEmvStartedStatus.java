/*
 * Turns the code for whether EMV processing has started, "S" or "-", into an enum constant.
 * getStatusById looks the code up in a map built from all constants at class load and returns
 * UNKNOWN when no constant carries that code.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvStartedStatus {
    UNKNOWN("-1"),
    EMV_NOT_STARTED("-"),
    EMV_STARTED("S");

    private final static Map<String, IngenicoEmvStartedStatus> statusesById = new HashMap<String, IngenicoEmvStartedStatus>();

    static {
        for (IngenicoEmvStartedStatus status : EnumSet.allOf(IngenicoEmvStartedStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private String code = null;

    IngenicoEmvStartedStatus(String code) {
        this.code = code;
    }

    public String getId() {
        return code;
    }

    public static IngenicoEmvStartedStatus getStatusById(String id) {
        if (statusesById.containsKey(id)) {
            return statusesById.get(id);
        } else {
            return UNKNOWN;
        }
    }
}
