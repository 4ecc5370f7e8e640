/*
 * Enumerates device connection states, with UNSET and UNKNOWN kept apart from real states.
 */
package com.fenterio.commerce;

public enum ECLDeviceConnectionState {
    UNSET,
    UNKNOWN,
    CONNECTED,
    DISCONNECTED,
    CONNECTING;
}
