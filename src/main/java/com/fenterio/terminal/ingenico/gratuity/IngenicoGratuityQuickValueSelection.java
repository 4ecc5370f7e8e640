/*
 * Maps the terminal's quick-value selection ids to constants. A static map is built once from
 * every constant's id, and getQuickSelectionById returns UNKNOWN for any id not in it, including
 * null.
 */
package com.fenterio.terminal.ingenico.gratuity;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Enum representation the possible values for the Ingenico gratuity
 * quick value selection screen.
 */
public enum IngenicoGratuityQuickValueSelection {

    UNKNOWN("-1"),
    OPTION_1("1"),
    OPTION_2("2"),
    OPTION_3("3"),
    CUSTOM("C");

    private static final Map<String, IngenicoGratuityQuickValueSelection> BY_ID =
            new HashMap<>();

    static {
        for (IngenicoGratuityQuickValueSelection s :
                EnumSet.allOf(IngenicoGratuityQuickValueSelection.class))
            BY_ID.put(s.getId(), s);
    }

    private String id = null;

    IngenicoGratuityQuickValueSelection(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Matching is exact and case-sensitive, so "c" gives UNKNOWN rather than CUSTOM.
     */
    public static IngenicoGratuityQuickValueSelection getQuickSelectionById(String id) {
        if (BY_ID.containsKey(id)) {
            return BY_ID.get(id);
        } else {
            return UNKNOWN;
        }
    }


}
