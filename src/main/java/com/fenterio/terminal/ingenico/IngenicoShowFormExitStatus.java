/*
 * Translates show-form exit status codes from the device into enum constants, through a map filled
 * from every constant when the class loads.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoShowFormExitStatus {
    UNKNOWN("-1"),
    SUCCESS("0"),
    INVALID_FORM("1"),
    INVALID_PROMPT("6"),
    FORM_DECLINED("9");

    private static final Map<String,IngenicoShowFormExitStatus> idMap = new HashMap<>();

    static
    {
        EnumSet<IngenicoShowFormExitStatus> allValues = EnumSet.allOf(IngenicoShowFormExitStatus.class);
        for(IngenicoShowFormExitStatus status : allValues) {
            idMap.put(status.getId(), status);
        }
    }

    private String id = null;

    IngenicoShowFormExitStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoShowFormExitStatus getExitStatusById(String id) {
        // Null or unlisted codes such as "2" return UNKNOWN. Because "-1" also maps to UNKNOWN,
        // the caller cannot tell these two cases apart.
        if (idMap.containsKey(id)) {
            return  idMap.get(id);
        }
        return UNKNOWN;
    }
}
