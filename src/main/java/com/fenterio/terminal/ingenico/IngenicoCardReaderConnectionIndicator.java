package com.fenterio.terminal.ingenico;

/**
 * Link state of the terminal in a status snapshot.
 */
public enum IngenicoCardReaderConnectionIndicator {
    UNSET,
    UNKNOWN,
    DISCONNECTED,
    CONNECTING,
    CONNECTED
}
