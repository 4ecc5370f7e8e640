package com.fenterio.terminal.roam;

import java.util.EnumSet;
import java.util.Set;

public enum RuaCardReaderMode {
    MSR,
    CHIP,
    CONTACTLESS,
    MANUAL_ENTRY;

    /**
     * A new, changeable set each call: swipe, chip and contactless.
     */
    public static Set<RuaCardReaderMode> enumSetForDefaultCardReaderModes() {
        return EnumSet.of(MSR, CHIP, CONTACTLESS);
    }
}
