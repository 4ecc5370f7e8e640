package com.fenterio.terminal.ingenico.operation.callback;

/**
 * Listener for a hard reset (M10); failures are not reported to it.
 */
public interface HardResetListener {
}
