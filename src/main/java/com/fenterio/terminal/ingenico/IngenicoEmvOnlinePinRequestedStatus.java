/*
 * Maps the code for the online PIN request stage to a constant: "-" means not requested, "R"
 * requested, "C" cancelled and "A" accepted. getStatusById resolves codes through a map built from
 * all constants when the class loads.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvOnlinePinRequestedStatus {
    UNKNOWN("-1"),
    NOT_REQUESTED("-"),
    PIN_ENTRY_REQUESTED("R"),
    PIN_ENTRY_CANCELLED("C"),
    PIN_ACCEPTED("A");

    private final static Map<String, IngenicoEmvOnlinePinRequestedStatus> statusesById = new HashMap<String, IngenicoEmvOnlinePinRequestedStatus>();

    static {
        // Codes must stay distinct across constants, because a duplicate would overwrite the
        // earlier entry in the map.
        for (IngenicoEmvOnlinePinRequestedStatus status : EnumSet.allOf(IngenicoEmvOnlinePinRequestedStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private String code = null;

    IngenicoEmvOnlinePinRequestedStatus(String code) {
        this.code = code;
    }

    public String getId() {
        return code;
    }

    public static IngenicoEmvOnlinePinRequestedStatus getStatusById(String id) {
        if (statusesById.containsKey(id)) {
            return statusesById.get(id);
        } else {
            return UNKNOWN;
        }
    }
}
