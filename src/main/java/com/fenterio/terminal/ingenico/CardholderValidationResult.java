/*
 * Decodes a cardholder validation result from two hex characters, using a map filled in the static
 * block from every constant's id; a byte goes through HexDataUtil to reach the same string lookup.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.util.HexDataUtil;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Result of the cardholder validation process.
 */
public enum CardholderValidationResult {
    UNKNOWN(""),
    RESULT_UNKNOWN("00"),
    RESULT_FAILED("01"),
    RESULT_SUCCESSFUL("02");

    private static final Map<String, CardholderValidationResult> idToResult = new HashMap<String, CardholderValidationResult>();

    static {
        for (CardholderValidationResult result: EnumSet.allOf(CardholderValidationResult.class)) {
            idToResult.put(result.getId(), result);
        }
    }
    
    private String id = null;
    private CardholderValidationResult(String id) {
        this.id = id;
    }
    
    /**
     * @return the hex string id this validation result is looked up by.
     */
    public String getId() {
        return this.id;
    }

    public static CardholderValidationResult getCardholderValidationResultByHexString(String hexString) {

        // Exact match only: "02" gives RESULT_SUCCESSFUL, while "2", "03" or null give UNKNOWN.
        if (idToResult.containsKey(hexString)) {
            return idToResult.get(hexString);
        } else {
            return UNKNOWN;
        }
    }
    
    public static CardholderValidationResult getCardholderValidationResultByByte(byte rByte) {
        // The byte must come back from HexDataUtil as exactly two digits; any other form misses
        // the map and yields UNKNOWN.
        return getCardholderValidationResultByHexString(HexDataUtil.byteArrayToHexString(new byte[]{rByte}));
    }
}
