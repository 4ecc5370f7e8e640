/*
 * Enumerates battery charge-level states, with UNSET and UNKNOWN beside the four levels.
 */
package com.fenterio.commerce;

public enum ECLDeviceBatteryChargeLevelState {
    UNSET,
    UNKNOWN,
    FULL,
    GOOD,
    LOW,
    CRITICAL;
}
