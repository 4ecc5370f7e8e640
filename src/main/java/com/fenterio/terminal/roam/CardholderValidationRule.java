/*
 * Maps a two-character hex code to a rule constant, with ids running from "00" to "05" and UNKNOWN
 * registered under the empty string. The byte variant converts through HexDataUtil first and is
 * subject to the same exact-match lookup.
 */
package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.util.HexDataUtil;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum CardholderValidationRule {
    UNKNOWN (""),
    APPLY_WITH_NO_RESTRICTION ("00"),
    APPLY_TO_TXN_WITH_CASH_OR_CASHBACK ("01"),
    APPLY_TO_TXN_WITH_NO_CASH_AND_NO_CASHBACK ("02"),
    APPLY_ALWAYS_IF_SUPPORTED_BY_TERMINAL ("03"),
    APPLY_TO_TXN_WITH_CASH ("04"),
    APPLY_TO_TXN_WITH_CASHBACK ("05");

    private String id = null;
    private static final Map<String, CardholderValidationRule> byId = new HashMap<String, CardholderValidationRule>();
    static {
        for (CardholderValidationRule e: EnumSet.allOf(CardholderValidationRule.class)) {
            byId.put(e.getId(), e);
        }
    }
    /**
     * <Private Constructor>
     * @param id
     */
    CardholderValidationRule(String id) {
        this.id = id ;
    }

    public String getId() {
        return id;
    }

    /**
     * Exact, case-sensitive lookup: "03" gives APPLY_ALWAYS_IF_SUPPORTED_BY_TERMINAL, while "06",
     * "3" or null give UNKNOWN.
     */
    public static CardholderValidationRule getCardholderValidationRuleByHexString (String hexString) {
        if (byId.containsKey(hexString)) {
            return byId.get(hexString);
        }

        return UNKNOWN;
    }

    public static CardholderValidationRule getCardholderValidationRuleByByte (byte hexByte) {
        return getCardholderValidationRuleByHexString(HexDataUtil.byteArrayToHexString(new byte[]{hexByte}));
    }
}
