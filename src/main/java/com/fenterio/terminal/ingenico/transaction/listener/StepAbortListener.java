/*
 * Reports that a step finished or failed, plus inherited StatusListener callbacks.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface StepAbortListener extends StatusListener {
    void onStepFinished();

    void onError(IngenicoRbaWrapperError error);
}
