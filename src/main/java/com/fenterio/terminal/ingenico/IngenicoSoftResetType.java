/*
 * Maps soft reset type codes "0" through "8" to enum constants, using a map filled from all
 * constants when the class loads.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoSoftResetType {
    UNKNOWN("-1"),
    HARD("0"),
    SIGNATURE_CANCEL("1"),
    PIN_CANCEL("2"),
    AMOUNT_RESET("3"),
    SIGNATURE_RESET("4"),
    ACTION_CONTINUE("5"),
    ACTION_STOP("6"),
    PIN_RESET("7"),
    LINE_ITEMS_RESET("8");

    private static final Map<String,IngenicoSoftResetType> idMap = new HashMap<>();

    static
    {
        EnumSet<IngenicoSoftResetType> allValues = EnumSet.allOf(IngenicoSoftResetType.class);
        for(IngenicoSoftResetType status : allValues) {
            idMap.put(status.getId(), status);
        }
    }

    private String id = null;

    IngenicoSoftResetType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoSoftResetType getSoftResetTypeById(String id) {
        // Unlisted or null codes such as "9" return UNKNOWN. Because "-1" also maps to UNKNOWN
        // directly, both paths give the same constant.
        if (idMap.containsKey(id)) {
            return  idMap.get(id);
        }
        return UNKNOWN;
    }
}
