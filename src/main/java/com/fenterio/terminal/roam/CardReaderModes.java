/*
 * Wraps a mutable set of RuaCardReaderMode values together with a fallback flag. inFallback sets
 * the flag and drops CHIP, removeMode and setOnly change the set, and the remaining methods
 * compare it against the default modes or a single mode.
 */
package com.fenterio.terminal.roam;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

public class CardReaderModes {

    private Set<RuaCardReaderMode> modes = null;
    private boolean fallback;

    /**
     * The set is kept as given, not copied, so later removals also change the caller's set. A null
     * set makes the set-reading methods and removeMode throw.
     */
    public CardReaderModes(Set<RuaCardReaderMode> modes) {
        this.modes = modes;
    }

    public boolean isIncluded(RuaCardReaderMode mode) {
        return modes.contains(mode);
    }

    public boolean isFallback() {
        return fallback;
    }

    public void inFallback() {
        this.fallback = true;

        removeMode(RuaCardReaderMode.CHIP);
    }

    public void removeMode(RuaCardReaderMode mode) {
        this.modes.remove(mode);
    }

    public boolean isEmpty() {
        return this.modes.isEmpty();
    }

    public boolean isDefault() {
        // Compares against a HashSet copy of the default modes. Set.equals compares elements
        // regardless of the set's implementation.
        return this.modes.equals(new HashSet<>(RuaCardReaderMode.enumSetForDefaultCardReaderModes()));
    }

    public boolean isOnly(RuaCardReaderMode mode) {
        return this.modes.equals(new HashSet<>(Arrays.asList(mode)));
    }

    /**
     * Replaces the set with a new HashSet, so later changes no longer reach the set passed to the
     * constructor.
     */
    public void setOnly(RuaCardReaderMode mode) {
        this.modes = new HashSet<>(EnumSet.of(mode));
    }

}
