package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Extends StatusListener, so onStatusUpdate must be implemented as well.
 */
public interface TimeoutListener extends StatusListener {
    void onTimeout();

    void onError(IngenicoRbaWrapperError error);
}
