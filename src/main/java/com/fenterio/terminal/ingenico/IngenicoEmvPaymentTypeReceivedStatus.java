/*
 * Decodes the payment type exchange status code into a constant, with "R" for request received and
 * "S" for response sent. Lookups go through a static map that is filled from every constant before
 * any call can reach getStatusById.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvPaymentTypeReceivedStatus {
    UNKNOWN("-1"),
    NOT_RECEIVED("-"),
    REQUEST_RECEIVED("R"),
    RESPONSE_SENT("S");

    private final static Map<String, IngenicoEmvPaymentTypeReceivedStatus> statusesById = new HashMap<String, IngenicoEmvPaymentTypeReceivedStatus>();

    static {
        for (IngenicoEmvPaymentTypeReceivedStatus status : EnumSet.allOf(IngenicoEmvPaymentTypeReceivedStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private String code = null;

    IngenicoEmvPaymentTypeReceivedStatus(String code) {
        this.code = code;
    }

    public String getId() {
        return code;
    }

    /**
     * Unmatched codes return UNKNOWN, so callers never get null back.
     */
    public static IngenicoEmvPaymentTypeReceivedStatus getStatusById(String id) {
        if (statusesById.containsKey(id)) {
            return statusesById.get(id);
        } else {
            return UNKNOWN;
        }
    }
}
