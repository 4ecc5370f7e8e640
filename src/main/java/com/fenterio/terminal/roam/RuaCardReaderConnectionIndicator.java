/*
 * The link states of a reader; UNSET is kept apart from UNKNOWN.
 */
package com.fenterio.terminal.roam;

public enum RuaCardReaderConnectionIndicator {
    UNSET,
    UNKNOWN,
    CONNECTING,
    CONNECTED,
    DISCONNECTED
}
