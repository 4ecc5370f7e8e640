package com.fenterio.terminal.roam.transaction.listener;

import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Has the same shape as ReversalRequestListener: no result callback, only errors and cancellation.
 */
public interface ReversalResponseListener extends StatusListener {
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
