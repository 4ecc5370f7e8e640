package com.fenterio.terminal.roam;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * EMV transaction types.
 */
public enum RuaEmvTransactionType {

    /**
     * "-1" is registered like the others, so it maps to UNKNOWN too.
     */
    UNKNOWN("-1"),
    PURCHASE("00"),
    REFUND("01");

    private static final Map<String, RuaEmvTransactionType> BY_ID = new HashMap<String, RuaEmvTransactionType>();

    // ID for the EMV transaction type.
    private String id = null;

    // @formatter:off
    static {
        for (RuaEmvTransactionType type : EnumSet.allOf(RuaEmvTransactionType.class)) BY_ID.put(type.getId(), type);
    }
    // @formatter:on

    private RuaEmvTransactionType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * @param id checker for the EMV transaction type.
     * @return the {@link RuaEmvTransactionType} if found, else return {@link #UNKNOWN}.
     */
    public static RuaEmvTransactionType getTransactionTypeById(String id) {
        // Matching is on the exact string, so "0" does not find PURCHASE. A null or unmatched id
        // yields UNKNOWN, never null.
        if (BY_ID.containsKey(id)) return BY_ID.get(id);
        return UNKNOWN;
    }
}
