/*
 * Reports that a step is done or failed, plus inherited StatusListener callbacks.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface StepCompletionListener extends StatusListener {
    void onStepDone();

    void onError(IngenicoRbaWrapperError error);
}
