/*
 * Decodes the rule saying when a cardholder verification method applies, from a two-character hex
 * code looked up in a map filled from every constant's id; byte input is first turned into hex
 * text by HexDataUtil.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.util.HexDataUtil;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Rules for applying a cardholder verification method.
 */
public enum CardholderValidationRule {
    UNKNOWN(""),
    APPLY_WITH_NO_RESTRICTION("00"),
    APPLY_TO_TXN_WITH_CASH_OR_CASHBACK("01"),
    APPLY_TO_TXN_WITH_NO_CASH_AND_NO_CASHBACK("02"),
    APPLY_ALWAYS_IF_SUPPORTED_BY_TERMINAL("03"),
    APPLY_TO_TXN_WITH_CASH("04"),
    APPLY_TO_TXN_WITH_CASHBACK("05");

    private static final Map<String, CardholderValidationRule> idToRule = new HashMap<String, CardholderValidationRule>();

    static {
        for (CardholderValidationRule rule: EnumSet.allOf(CardholderValidationRule.class)) {
            idToRule.put(rule.getId(), rule);
        }
    }
    
    private String id = null;
    private CardholderValidationRule(String id) {
        this.id = id;
    }
    
    /**
     * @return the hex string id this validation rule is looked up by.
     */
    public String getId() {
        return this.id;
    }

    public static CardholderValidationRule getCardholderValidationRuleByHexString(String hexString) {

        // Ids run from "00" to "05" and are all digits, so letter case in the input cannot matter;
        // "05" gives APPLY_TO_TXN_WITH_CASHBACK, while "06" or a one-digit "5" give UNKNOWN.
        if (idToRule.containsKey(hexString)) {
            return idToRule.get(hexString);
        } else {
            return UNKNOWN;
        }
    }
    
    public static CardholderValidationRule getCardholderValidationRuleByByte(byte rByte) {
        return getCardholderValidationRuleByHexString(HexDataUtil.byteArrayToHexString(new byte[]{rByte}));
    }
}
