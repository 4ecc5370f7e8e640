/*
 * Signals that an operation is done or failed, besides the inherited status callbacks.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface OperationListener extends StatusListener {
    void onOperationDone();

    void onError(IngenicoRbaWrapperError error);
}
