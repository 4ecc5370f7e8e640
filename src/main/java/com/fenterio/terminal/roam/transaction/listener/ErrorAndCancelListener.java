package com.fenterio.terminal.roam.transaction.listener;

import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * For operations without result data. Reports only failure through onError, or cancellation.
 */
public interface ErrorAndCancelListener extends StatusListener {

    /**
     * Invoked when error occurs during flow
     * @param ruaWrapperError
     */
    void onError(RuaWrapperError ruaWrapperError);

    /**
     * Invoked when an operation is cancelled
     */
    void onCancelled();
}
