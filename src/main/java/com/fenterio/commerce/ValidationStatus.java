/*
 * Maps validation result codes to statuses through a lookup filled once from every constant.
 */
package com.fenterio.commerce;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

enum ValidationStatus {
    UNSET(null),
    UNKNOWN(""),
    MAC_VALIDATION_FAILED("88");
    ;

    private String code = null;

    ValidationStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    private static final Map<String, ValidationStatus> BY_CODE = new HashMap<String, ValidationStatus>();

    static {
        for (ValidationStatus status : EnumSet.allOf(ValidationStatus.class)) {
            // UNSET's null code becomes a null key, which HashMap accepts. So fromCode(null) gives
            // UNSET, "88" gives MAC_VALIDATION_FAILED, and any code not in the map gives UNKNOWN.
            BY_CODE.put(status.getCode(), status);
        }
    }

    public static ValidationStatus fromCode(String code) {
        if (BY_CODE.containsKey(code)) {
            return BY_CODE.get(code);
        } else {
            return UNKNOWN;
        }
    }
}
