/*
 * Signals that an action finished or failed, on top of StatusListener's status callbacks.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface ActionCompletedListener extends StatusListener {
    void onCompleted();

    void onError(IngenicoRbaWrapperError error);
}
