package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Extends StatusListener, so onStatusUpdate must be implemented as well.
 */
public interface PromptListener extends StatusListener {
    void onPromptShown();

    default void onAmountRequested() {
    }

    void onError(IngenicoRbaWrapperError error);
}
