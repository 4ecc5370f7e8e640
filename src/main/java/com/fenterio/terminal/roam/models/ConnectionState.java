/*
 * Connection states: disconnected, connected, or disconnected while updating.
 */
package com.fenterio.terminal.roam.models;

public enum ConnectionState {
    DISCONNECTED,
    CONNECTED,
    DISCONNECTED_UPDATING
}
