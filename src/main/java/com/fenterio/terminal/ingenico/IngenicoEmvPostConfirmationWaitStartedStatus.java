/*
 * Resolves the code telling whether the post-confirmation wait has started, "S" or "-", to an enum
 * constant. The static block indexes every constant by getId once, and getStatusById answers from
 * that index with a hash lookup.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvPostConfirmationWaitStartedStatus {
    UNKNOWN("-1"),
    POST_CONFIRMATION_WAIT_NOT_STARTED("-"),
    POST_CONFIRMATION_WAIT_STARTED("S");

    private final static Map<String, IngenicoEmvPostConfirmationWaitStartedStatus> statusesById = new HashMap<String, IngenicoEmvPostConfirmationWaitStartedStatus>();

    static {
        for (IngenicoEmvPostConfirmationWaitStartedStatus status : EnumSet.allOf(IngenicoEmvPostConfirmationWaitStartedStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private String code = null;

    IngenicoEmvPostConfirmationWaitStartedStatus(String code) {
        this.code = code;
    }

    public String getId() {
        return code;
    }

    /**
     * "S" gives POST_CONFIRMATION_WAIT_STARTED, while an empty string, null or any other unlisted
     * code gives UNKNOWN.
     */
    public static IngenicoEmvPostConfirmationWaitStartedStatus getStatusById(String id) {
        if (statusesById.containsKey(id)) {
            return statusesById.get(id);
        } else {
            return UNKNOWN;
        }
    }
}
