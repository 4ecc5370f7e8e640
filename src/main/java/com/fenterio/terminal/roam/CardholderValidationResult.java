/*
 * Maps a two-character hex code to a result constant, returning UNKNOWN for codes not listed. The
 * byte variant converts through HexDataUtil first, so a match needs that string to equal an id
 * exactly, such as "02".
 */
package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.util.HexDataUtil;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum CardholderValidationResult {
    UNKNOWN (""),
    RESULT_UNKNOWN ("00"),
    RESULT_FAILED ("01"),
    RESULT_SUCCESSFUL("02");

    private String id = null;
    private static final Map<String, CardholderValidationResult> byId = new HashMap<String, CardholderValidationResult>();
    static {
        for (CardholderValidationResult e: EnumSet.allOf(CardholderValidationResult.class)) {
            byId.put(e.getId(), e);
        }
    }
    /**
     * <Private Constructor>
     * @param id
     */
    CardholderValidationResult (String id) {
        this.id = id ;
    }

    public String getId() {
        return id;
    }

    /**
     * Exact, case-sensitive lookup: "2" without its leading zero returns UNKNOWN. A null code also
     * returns UNKNOWN, since HashMap.containsKey accepts null.
     */
    public static CardholderValidationResult getCardholderValidationResultByHexString (String hexString) {
        if (byId.containsKey(hexString)) {
            return byId.get(hexString);
        }

        return UNKNOWN;
    }

    public static CardholderValidationResult getCardholderValidationResultByByte (byte hexByte) {
        return getCardholderValidationResultByHexString(HexDataUtil.byteArrayToHexString(new byte[]{hexByte}));
    }

}
