/*
 * Lists wired and wireless connections; enumSetForAll returns a new set holding both on each call.
 */
package com.fenterio.commerce;

import java.util.EnumSet;

public enum ECLDeviceConnectionType {
    WIRED,
    WIRELESS;

    public static EnumSet<ECLDeviceConnectionType> enumSetForAll() {
        return EnumSet.allOf(ECLDeviceConnectionType.class);
    }
}
