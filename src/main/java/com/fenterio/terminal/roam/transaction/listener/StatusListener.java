package com.fenterio.terminal.roam.transaction.listener;

import com.fenterio.terminal.roam.RuaWrapperStatus;

/**
 * This interface is invoked with update status messages
 */
public interface StatusListener {
    /**
     * Every listener extending this interface must implement this, even without documented
     * semantics.
     */
    void onCompleted();

    /**
     * Callback handler for status updates
     * @param ruaWrapperStatus status update from transaction flow
     */
    void onStatusUpdate(RuaWrapperStatus ruaWrapperStatus);
}
