package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Account a debit card is drawn on; the ids are the account selection keys.
 */
public enum IngenicoAccountType {
    UNSET(null),
    UNKNOWN(""),
    CHECKING("1"),
    SAVINGS("3");

    private static final Map<String, IngenicoAccountType> idMap = new HashMap<>();

    static {
        for (IngenicoAccountType value : EnumSet.allOf(IngenicoAccountType.class)) {
            idMap.put(value.getId(), value);
        }
    }

    private final String id;

    IngenicoAccountType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * An unlisted id gives UNKNOWN.
     */
    public static IngenicoAccountType getAccountTypeById(String id) {
        if (idMap.containsKey(id)) {
            return idMap.get(id);
        }
        return UNKNOWN;
    }
}
