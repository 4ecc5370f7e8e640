package com.fenterio.terminal.roam;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Types of payment.
 */
public enum RuaPaymentType {

    /**
     * Ids are single upper-case letters and matching is case sensitive.
     */
    DEBIT("A"),
    CREDIT("B"),
    EBT_CASH("C"),
    EBT_FOOD_STAMP("D"),
    STORE_CHARGE("E"),
    LOYALTY("F"),
    PAYPAL("G"),
    EMV("H");

    private static final Map<String, RuaPaymentType> BY_ID = new HashMap<String, RuaPaymentType>();

    // ID for the payment type.
    private String id = null;

    // @formatter:off
    static {
        for (RuaPaymentType status : EnumSet.allOf(RuaPaymentType.class)) BY_ID.put(status.getId(), status);
    }
    // @formatter:on

    private RuaPaymentType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * @param id the id of the payment type.
     * @return the {@link RuaPaymentType} if found, else null.
     */
    public static RuaPaymentType getPaymentTypeById(String id) {
        // Returns null for an unmatched or null id. No default type is given.
        return BY_ID.get(id);
    }
}
