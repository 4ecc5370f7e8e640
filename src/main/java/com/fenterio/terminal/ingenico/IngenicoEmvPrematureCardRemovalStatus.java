/*
 * Converts the premature card removal code into a constant, where "R" reports a detected removal
 * and "-" reports none. A map built at class load and keyed by each constant's code backs
 * getStatusById, which never returns null.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvPrematureCardRemovalStatus {
    UNKNOWN("-1"),
    NO_PREMATURE_CARD_REMOVAL_DETECTED("-"),
    PREMATURE_CARD_REMOVAL_DETECTED("R");

    private final static Map<String, IngenicoEmvPrematureCardRemovalStatus> statusesById = new HashMap<String, IngenicoEmvPrematureCardRemovalStatus>();

    static {
        for (IngenicoEmvPrematureCardRemovalStatus status : EnumSet.allOf(IngenicoEmvPrematureCardRemovalStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private String code = null;

    IngenicoEmvPrematureCardRemovalStatus(String code) {
        this.code = code;
    }

    public String getId() {
        return code;
    }

    /**
     * The code "-1" also resolves to UNKNOWN, because UNKNOWN registers its own code, and every
     * other unlisted code falls through to UNKNOWN as well.
     */
    public static IngenicoEmvPrematureCardRemovalStatus getStatusById(String id) {
        if (statusesById.containsKey(id)) {
            return statusesById.get(id);
        } else {
            return UNKNOWN;
        }
    }
}
