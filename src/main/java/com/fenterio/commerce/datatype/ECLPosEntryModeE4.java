/*
 * Entry modes in a second numbering with its own codes and a NO_MATCH fallback. The same strings
 * mean different modes here: "01" is card-not-present, while in ECLPosEntryMode it is
 * card-present. Convert through ECLPosEntryModeUtil rather than by code string.
 */
package com.fenterio.commerce.datatype;

public enum ECLPosEntryModeE4 {
    NO_MATCH("NOMATCH"),
    MANUAL_ENTRY_CARD_NOT_PRESENT("01"),
    MANUAL_ENTRY_CARD_PRESENT("02"),
    SWIPED("03"),
    MSD_PROXIMITY("04"),
    EMV_CHIP_WITH_CVV_OR_ICVV("05"),
    EMV_CHIP_PROXIMITY("06"),
    EMV_CHIP_WITH_NO_CVV_OR_ICVV("07"),
    EMV_CHIP_MSR_FALLBACK("08"),
    MICR_SCANNED("10"),
    MICR_MANUAL_ENTRY("11");

    private final String code;

    ECLPosEntryModeE4(String code) {
        this.code = code;
    }

    public static ECLPosEntryModeE4 fromCode(String input) {
        if(input != null) {
            for(ECLPosEntryModeE4 posEntryModeE4 : ECLPosEntryModeE4.values()) {
                if(input.equalsIgnoreCase(posEntryModeE4.code)) {
                    return posEntryModeE4;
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

    public static boolean isKnownValue(ECLPosEntryModeE4 posEntryModeE4) {
        // Only null and NO_MATCH count as unknown.
        return posEntryModeE4 != null && posEntryModeE4 != NO_MATCH;
    }
}
