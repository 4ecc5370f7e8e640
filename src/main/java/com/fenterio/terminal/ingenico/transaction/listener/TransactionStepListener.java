/*
 * Three no-argument step callbacks for start, completion and abort; it does not extend
 * StatusListener.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

public interface TransactionStepListener {
    void onStepStarted();

    void onStepCompleted();

    void onStepAborted();
}
