/*
 * Decodes the reward exchange status code into a constant, using "-" for nothing received, "R" for
 * request received and "S" for response sent. A static map built at class load serves
 * getStatusById.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvRewardReceivedStatus {
    UNKNOWN("-1"),
    NOT_RECEIVED("-"),
    REQUEST_RECEIVED("R"),
    RESPONSE_SENT("S");

    private final static Map<String, IngenicoEmvRewardReceivedStatus> statusesById = new HashMap<String, IngenicoEmvRewardReceivedStatus>();

    static {
        for (IngenicoEmvRewardReceivedStatus status : EnumSet.allOf(IngenicoEmvRewardReceivedStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private String code = null;

    IngenicoEmvRewardReceivedStatus(String code) {
        this.code = code;
    }

    public String getId() {
        return code;
    }

    /**
     * Returns UNKNOWN for any code missing from the map.
     */
    public static IngenicoEmvRewardReceivedStatus getStatusById(String id) {
        if (statusesById.containsKey(id)) {
            return statusesById.get(id);
        } else {
            return UNKNOWN;
        }
    }
}
