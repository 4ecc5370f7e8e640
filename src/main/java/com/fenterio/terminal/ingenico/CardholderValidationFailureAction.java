/*
 * Maps a failure-action id to its constant through a static map filled from every constant's id,
 * with lookup by integer value.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Actions to take when a cardholder verification method fails.
 */
public enum CardholderValidationFailureAction {
    UNKNOWN(""),
    FAIL_CVM("0"),
    APPLY_NEXT_METHOD("1");

    private static final Map<String, CardholderValidationFailureAction> idToAction = new HashMap<String, CardholderValidationFailureAction>();

    static {
        // Runs after all constants exist and keys each one by its id, so UNKNOWN sits under the
        // empty string.
        for (CardholderValidationFailureAction action: EnumSet.allOf(CardholderValidationFailureAction.class)) {
            idToAction.put(action.getId(), action);
        }
    }

    private String id = null;

    /**
     * @return the id this failure action is looked up by.
     */
    public String getId() {
        return this.id;
    }

    private CardholderValidationFailureAction(String id) {
        this.id = id;
    }

    public static CardholderValidationFailureAction getCardholderValidationMethodByBitValue(int bitValue) {
        // The int becomes decimal text, so 0 gives FAIL_CVM, 1 gives APPLY_NEXT_METHOD, and any
        // other value, such as 2 or -1, falls to UNKNOWN.
        String lookupKey = Integer.toString(bitValue);

        if (idToAction.containsKey(lookupKey)) {
            return idToAction.get(lookupKey);
        } else {
            return UNKNOWN;
        }

    }
}
