package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;

/**
 * Base for the step listeners; every subinterface inherits these callbacks.
 */
public interface StatusListener {
    void onStatusUpdate(IngenicoRbaWrapperStatus status);

    default void onReset() {
    }

    default void onComplete() {
    }
}
