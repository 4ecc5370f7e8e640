/*
 * Translates ECLPosEntryMode into the E4 numbering and derives card presence from an entry mode.
 * Both are pure switches over every constant of ECLPosEntryMode. ECLTriState carries presence in
 * and out: as a hint for the conversion and as the result of the presence check.
 */
package com.fenterio.commerce.datatype;

public class ECLPosEntryModeUtil {

    /**
     * Null input, UNSET and UNKNOWN give null. Modes with no E4 counterpart give NO_MATCH. Every
     * constant has a case that returns, so the final return is reached only for a null mode.
     * onFilePresence is consulted only for MANUAL_ENTRY_PRESENCE_UNKNOWN.
     */
    public static ECLPosEntryModeE4 convertCardPosEntryModeToE4(ECLPosEntryMode mode, ECLTriState onFilePresence) {
        if(mode != null) {
            switch (mode) {
                case UNSET:
                    // Invalid. Can't create a mapping.
                    return null;
                case UNKNOWN:
                    return null;
                case NO_MATCH:
                    return ECLPosEntryModeE4.NO_MATCH; // Don't think this is valid, but a reasonable default mapping
                case MANUAL_ENTRY_CARD_PRESENT:
                    return ECLPosEntryModeE4.MANUAL_ENTRY_CARD_PRESENT;
                case SWIPED:
                // Both swipe variants collapse into the single E4 swipe value.
                case SWIPED_ALL_TRACKS:
                    return ECLPosEntryModeE4.SWIPED;
                case BAR_CODE:
                    return ECLPosEntryModeE4.NO_MATCH; // No known mapping.
                case OCR:
                    return ECLPosEntryModeE4.NO_MATCH; // No known mapping.
                case EMV_CHIP_WITH_CVV_OR_ICVV:
                    return ECLPosEntryModeE4.EMV_CHIP_WITH_CVV_OR_ICVV;
                case EMV_CHIP_PROXIMITY:
                    return ECLPosEntryModeE4.EMV_CHIP_PROXIMITY;
                case MANUAL_ENTRY_CARD_NOT_PRESENT:
                    return ECLPosEntryModeE4.MANUAL_ENTRY_CARD_NOT_PRESENT;
                case EMV_CHIP_MSR_FALLBACK:
                    return ECLPosEntryModeE4.EMV_CHIP_MSR_FALLBACK;
                case ECOMMERCE:
                    return ECLPosEntryModeE4.NO_MATCH; // No known mapping.
                case MSD_PROXIMITY:
                    return ECLPosEntryModeE4.MSD_PROXIMITY;
                case EMV_CHIP_WITH_NO_CVV_OR_ICVV:
                    return ECLPosEntryModeE4.EMV_CHIP_WITH_NO_CVV_OR_ICVV;
                case MANUAL_ENTRY_PRESENCE_UNKNOWN:
                    // Only YES counts as present; NO, UNKNOWN and null all map to card not
                    // present.
                    if(onFilePresence != null && onFilePresence == ECLTriState.YES) {
                        return ECLPosEntryModeE4.MANUAL_ENTRY_CARD_PRESENT;
                    } else {
                        return ECLPosEntryModeE4.MANUAL_ENTRY_CARD_NOT_PRESENT;
                    }
            }

        }
        return null;
    }


    /**
     * entryMode must be non-null, since switching on a null enum throws NullPointerException. YES
     * covers physical reads and manual card-present entry. NO is given only for
     * MANUAL_ENTRY_CARD_NOT_PRESENT; everything else stays UNKNOWN.
     */
    public static ECLTriState determineCardPresenceFromEntryMode(ECLPosEntryMode entryMode) {
        ECLTriState state = ECLTriState.UNKNOWN;

        switch (entryMode) {
            case UNKNOWN:
                state = ECLTriState.UNKNOWN;
                break;
            case MANUAL_ENTRY_CARD_PRESENT:
                state = ECLTriState.YES;
                break;
            case SWIPED:
                state = ECLTriState.YES;
                break;
            case BAR_CODE:
                state = ECLTriState.UNKNOWN;
                break;
            case OCR:
                state = ECLTriState.UNKNOWN;
                break;
            case EMV_CHIP_WITH_CVV_OR_ICVV:
                state = ECLTriState.YES;
                break;
            case EMV_CHIP_PROXIMITY:
                state = ECLTriState.YES;
                break;
            case MANUAL_ENTRY_CARD_NOT_PRESENT:
                state = ECLTriState.NO;
                break;
            case EMV_CHIP_MSR_FALLBACK:
                state = ECLTriState.YES;
                break;
            case ECOMMERCE:
                state = ECLTriState.UNKNOWN;
                break;
            case SWIPED_ALL_TRACKS:
                state = ECLTriState.YES;
                break;
            case MSD_PROXIMITY:
                state = ECLTriState.YES;
                break;
            case EMV_CHIP_WITH_NO_CVV_OR_ICVV:
                state = ECLTriState.YES;
                break;
            // UNSET and NO_MATCH keep the initial UNKNOWN.
            case UNSET:
                break;
            case NO_MATCH:
                break;
            case MANUAL_ENTRY_PRESENCE_UNKNOWN:
                state = ECLTriState.UNKNOWN;
                break;
            default:
                state = ECLTriState.UNKNOWN;
        }

        return state;
    }

}
