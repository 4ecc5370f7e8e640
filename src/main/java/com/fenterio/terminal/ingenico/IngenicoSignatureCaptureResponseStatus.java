/*
 * Maps signature capture response status codes to enum constants, via a static map built from
 * every constant when the class loads.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoSignatureCaptureResponseStatus {
    /**
     * UNKNOWN is both the constant mapped to "-1" and the fallback for unlisted codes.
     */
    UNKNOWN("-1"),
    KEY_PRESSED_ENTER("0"),
    KEY_PRESSED_CANCEL("1"),
    KEY_PRESSED_BUTTON("2"),
    INVALID_PROMPT("6"),
    ERROR_STATE_SAVE("9");

    private static final Map<String,IngenicoSignatureCaptureResponseStatus> idMap = new HashMap<>();

    static
    {
        EnumSet<IngenicoSignatureCaptureResponseStatus> allValues = EnumSet.allOf(IngenicoSignatureCaptureResponseStatus.class);
        for(IngenicoSignatureCaptureResponseStatus status : allValues) {
            idMap.put(status.getId(), status);
        }
    }

    private String id = null;

    IngenicoSignatureCaptureResponseStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoSignatureCaptureResponseStatus getStatusById(String id) {
        // Checking containsKey before get means null or unlisted ids, for example "3", return
        // UNKNOWN instead of null.
        if (idMap.containsKey(id)) {
            return idMap.get(id);
        }
        return UNKNOWN;
    }
}
