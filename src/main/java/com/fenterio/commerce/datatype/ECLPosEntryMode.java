/*
 * Pairs card entry-mode constants with their codes. fromCode falls back to NO_MATCH for null or
 * unmatched input. UNSET, NO_MATCH and UNKNOWN are placeholders that isKnownValue rejects.
 */
package com.fenterio.commerce.datatype;

public enum ECLPosEntryMode {
    UNSET("UNSET"),
    NO_MATCH("NOMATCH"),
    UNKNOWN("00"),
    MANUAL_ENTRY_CARD_PRESENT("01"),
    SWIPED("02"),
    BAR_CODE("03"),
    OCR("04"),
    EMV_CHIP_WITH_CVV_OR_ICVV("05"),
    EMV_CHIP_PROXIMITY("07"),
    MANUAL_ENTRY_CARD_NOT_PRESENT("08"),
    EMV_CHIP_MSR_FALLBACK("80"),
    ECOMMERCE("81"),
    SWIPED_ALL_TRACKS("90"),
    MSD_PROXIMITY("91"),
    EMV_CHIP_WITH_NO_CVV_OR_ICVV("95"),

    MANUAL_ENTRY_PRESENCE_UNKNOWN("MANUAL_ENTRY_PRESENCE_UNKNOWN"), // This code is used to extend the usage of this enum to something that is not related to an entry mode
    ;


    private final String code;

    ECLPosEntryMode(String code) {
        this.code = code;
    }

    /**
     * Case-insensitive linear scan over values(), so the input "unset" returns UNSET rather than
     * NO_MATCH.
     */
    public static ECLPosEntryMode fromCode(String input) {
        if(input != null) {
            for(ECLPosEntryMode posEntryMode : ECLPosEntryMode.values()) {
                if(input.equalsIgnoreCase(posEntryMode.code)) {
                    return posEntryMode;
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
    /**
     * MANUAL_ENTRY_PRESENCE_UNKNOWN counts as known, since only the three placeholders and null
     * are excluded.
     */
    public static boolean isKnownValue(ECLPosEntryMode posEntryMode) {
        return posEntryMode != null && posEntryMode != UNSET && posEntryMode != NO_MATCH && posEntryMode != UNKNOWN;
    }
}
