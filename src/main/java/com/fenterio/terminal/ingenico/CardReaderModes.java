package com.fenterio.terminal.ingenico;

import java.util.Set;

/**
 * Manages the active card reader modes and tracks whether the reader
 * has entered fallback mode.
 */
public class CardReaderModes {

    private boolean fallback;
    private Set<IngenicoCardReaderMode> modes;

    /**
     * Creates a CardReaderModes with the given set of available modes.
     *
     * @param readerModes the initial set of enabled card reader modes
     */
    public CardReaderModes(Set<IngenicoCardReaderMode> readerModes) {
        // The set is stored, not copied. Removing modes changes the caller's set, so it must be
        // mutable. A null set fails on first use.
        this.modes = readerModes;
    }

    /**
     * Checks whether a specific card reader mode is included in the active modes.
     *
     * @param mode the mode to check
     * @return true if the mode is still active
     */
    public boolean isIncluded(IngenicoCardReaderMode mode) {
        return modes.contains(mode);
    }

    /**
     * Returns whether the reader is currently in fallback mode.
     *
     * @return true if fallback has been triggered
     */
    public boolean isFallback() {
        // Nothing in this class ever sets this back to false.
        return fallback;
    }

    /**
     * Switches to fallback mode, removing both chip modes.
     */
    public void inFallback() {
        fallback = true;

        removeMode(IngenicoCardReaderMode.CHIP_CONTACT);
        removeMode(IngenicoCardReaderMode.CHIP_PROXIMITY);
    }

    /**
     * Switches to refund fallback mode, removing both chip modes and MSD proximity.
     */
    public void inRefundFallback() {
        // The same as inFallback(), but MSD proximity is removed as well.
        fallback = true;

        removeMode(IngenicoCardReaderMode.CHIP_CONTACT);
        removeMode(IngenicoCardReaderMode.CHIP_PROXIMITY);
        removeMode(IngenicoCardReaderMode.MSD_PROXIMITY);
    }

    /**
     * Switches to non-EMV mode by removing both chip modes.
     */
    public void inNonEMVMode() {
        // Unlike the fallback methods, this leaves the fallback flag unchanged.
        removeMode(IngenicoCardReaderMode.CHIP_CONTACT);
        removeMode(IngenicoCardReaderMode.CHIP_PROXIMITY);
    }

    /**
     * Removes a specific card reader mode from the active set.
     *
     * @param mode the mode to remove
     */
    public void removeMode(IngenicoCardReaderMode mode) {
        // Removing a mode that is not present does nothing.
        this.modes.remove(mode);
    }

    /**
     * Whether any available modes remain.
     *
     * @return true if no card reader modes are left
     */
    public boolean isEmpty() {
        return this.modes.isEmpty();
    }
}
