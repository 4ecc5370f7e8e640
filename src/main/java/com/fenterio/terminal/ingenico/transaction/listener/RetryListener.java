package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Extends StatusListener, so onStatusUpdate must be implemented as well.
 */
public interface RetryListener extends StatusListener {
    void onRetry();

    default void onTransactionTypeSet() {
    }

    void onError(IngenicoRbaWrapperError error);
}
