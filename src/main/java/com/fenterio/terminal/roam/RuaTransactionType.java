/*
 * Maps transaction code strings to transaction types through a map that the static block fills
 * once at class load. Unknown codes give UNKNOWN instead of null.
 */
package com.fenterio.terminal.roam;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Transaction types that can be used within the Roam APIs
 */
public enum RuaTransactionType {

    UNKNOWN("-1"),
    SALE("00"),
    CASH_ADVANCE("01"),
    REVERSAL("02"),
    SALE_WITH_CASHBACK("09"),
    REFUND("20");

    private static final Map<String, RuaTransactionType> BY_ID = new HashMap<String, RuaTransactionType>();

    // ID for the transaction type.
    private String id = null;

    // @formatter:off
    static {
        for (RuaTransactionType type : EnumSet.allOf(RuaTransactionType.class)) BY_ID.put(type.getId(), type);
    }
    // @formatter:on

    private RuaTransactionType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * For example, "09" returns SALE_WITH_CASHBACK and "99" returns UNKNOWN. A null id is not a
     * key, so it also gives UNKNOWN.
     */
    public static RuaTransactionType getTransactionTypeById(String id) {
        if (BY_ID.containsKey(id)) return BY_ID.get(id);
        return UNKNOWN;
    }
}
