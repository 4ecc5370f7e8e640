/*
 * Maps the decimal text of an int to a failure action, with UNKNOWN for anything unmatched. The
 * static initializer indexes every constant by its id in byId, including UNKNOWN under the empty
 * string.
 */
package com.fenterio.terminal.roam;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum CardholderValidationFailureAction {
    UNKNOWN (""),
    FAIL_CVM ("0"),
    APPLY_NEXT_METHOD ("1");

    private String id = null;
    private static final Map<String, CardholderValidationFailureAction> byId = new HashMap<String, CardholderValidationFailureAction>();
    static {
        for (CardholderValidationFailureAction e: EnumSet.allOf(CardholderValidationFailureAction.class)) {
            byId.put(e.getId(), e);
        }
    }
    /**
     * <Private Constructor>
     * @param id
     */
    CardholderValidationFailureAction (String id) {
        this.id = id ;
    }

    public String getId() {
        return id;
    }

    /**
     * Converts the int to decimal text and looks it up. 0 gives FAIL_CVM, 1 gives
     * APPLY_NEXT_METHOD, and 2 or -1 give UNKNOWN through the fallback return.
     */
    public static CardholderValidationFailureAction getCardholderValidationMethodByBitValue (int bitValue) {
        String bitValueString = Integer.toString(bitValue);
        if (byId.containsKey(bitValueString)) {
            return byId.get(bitValueString);
        }

        return UNKNOWN;
    }
}
