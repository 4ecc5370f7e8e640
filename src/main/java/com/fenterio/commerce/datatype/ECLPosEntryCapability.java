/*
 * Pairs terminal entry-capability constants with two-digit codes. fromCode matches
 * case-insensitively and falls back to NO_MATCH for null or unrecognised input. isKnownValue
 * treats NO_MATCH as unknown.
 */
package com.fenterio.commerce.datatype;

public enum ECLPosEntryCapability {
    NO_MATCH("NOMATCH"),
    MANUAL_ENTRY_ONLY("01"),
    MAGNETIC_SWIPE_CAPABILITY("02"),
    MSD_PROXIMITY_READ_CAPABILITY("03"),
    EMV_CHIP_CONTACT_ONLY("04"),
    EMV_CHIP_DUAL_INTERFACE("05"),
    ;

    private final String code;

    ECLPosEntryCapability(String code) {
        this.code = code;
    }

    /**
     * The first constant whose code matches wins; the input "NOMATCH" itself also returns
     * NO_MATCH.
     */
    public static ECLPosEntryCapability fromCode(String input) throws IllegalArgumentException {
        if(input != null) {
            for(ECLPosEntryCapability posEntryCapability : ECLPosEntryCapability.values()) {
                if(input.equalsIgnoreCase(posEntryCapability.code)) {
                    return posEntryCapability;
                }
            }
        }
        return NO_MATCH;
    }

    public String getCode() {
        return code;
    }
    public boolean isKnownValue() {
        return isKnownValue(this);
    }
    public static boolean isKnownValue(ECLPosEntryCapability capability) {
        // null is also reported as not known.
        return capability != null && capability != NO_MATCH;
    }

}
