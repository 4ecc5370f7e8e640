/*
 * The battery levels of a reader; UNSET is kept apart from UNKNOWN.
 */
package com.fenterio.terminal.roam;

public enum RuaCardReaderBatteryLevel {
    UNSET,
    UNKNOWN,
    CRITICAL,
    LOW,
    GOOD,
    FULL
}
