package com.fenterio.terminal.roam.transaction.listener;

import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * There is no result callback. Beyond StatusListener, only errors and cancellation are reported.
 */
public interface ReversalRequestListener extends StatusListener {

    /**
     * Invoked when error occurs during flow
     * @param ruaWrapperError
     */
    void onError(RuaWrapperError ruaWrapperError);

    /**
     * Invoked when cancelled
     */
    void onCancelled();
}
