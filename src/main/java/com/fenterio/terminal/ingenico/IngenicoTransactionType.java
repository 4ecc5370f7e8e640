/*
 * Maps two-digit transaction type codes to enum constants, through a static map built from all
 * constants when the class loads.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoTransactionType {
    SALE("01"),
    VOID("02"),
    RETURN("03"),
    VOID_RETURN("04");

    private static final Map<String,IngenicoTransactionType> idMap = new HashMap<>();

    static
    {
        EnumSet<IngenicoTransactionType> allValues = EnumSet.allOf(IngenicoTransactionType.class);
        for(IngenicoTransactionType type : allValues) {
            idMap.put(type.getId(), type);
        }
    }

    private String id = null;

    IngenicoTransactionType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoTransactionType getPaymentTypeById(String id) {
        // Lookup is by exact string, so "1" does not find SALE and only "01" does; unknown codes
        // return null.
        return  idMap.get(id);
    }
}
