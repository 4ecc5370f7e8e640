package com.fenterio.terminal.roam.transaction.listener;

import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * For commands without result data. Success is signalled by onDone and failure by onError.
 */
public interface ErrorAndDoneListener extends  StatusListener {
    /**
     * Invoked when error occurs during flow
     * @param ruaWrapperError
     */
    void onError(RuaWrapperError ruaWrapperError);

    /**
     * Invoked when command has been completed
     */
    void onDone();
}
