package com.fenterio.terminal.roam.transaction.listener;

/**
 * Invoked when command complete
 */
public interface DoneListener extends StatusListener {
    /**
     * Invoked when command has been completed
     */
    void onDone();
}
