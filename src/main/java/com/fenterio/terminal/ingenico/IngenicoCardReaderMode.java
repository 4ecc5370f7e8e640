package com.fenterio.terminal.ingenico;

import java.util.EnumSet;

/**
 * Ways a card can be presented to the terminal.
 */
public enum IngenicoCardReaderMode {
    SWIPE,
    MSD_PROXIMITY,
    CHIP_CONTACT,
    CHIP_PROXIMITY,
    MANUAL_ENTRY,
    MOBILE;

    /**
     * The card-present modes, as a new set the caller may change.
     */
    public static EnumSet<IngenicoCardReaderMode> enumSetForDefaultCardReaderModes() {
        return EnumSet.of(SWIPE, MSD_PROXIMITY, CHIP_CONTACT, CHIP_PROXIMITY);
    }
}
