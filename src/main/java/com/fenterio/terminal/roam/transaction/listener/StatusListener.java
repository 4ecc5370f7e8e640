package com.fenterio.terminal.roam.transaction.listener;

import com.fenterio.terminal.roam.RuaWrapperStatus;

/**
 * This interface is invoked with update status messages
 */
public interface StatusListener {
    /**
     * The step has finished; the same as onStateFinished unless overridden.
     */
    default void onCompleted() { onStateFinished(); }

    default void onStateFinished() { }

    /**
     * Callback handler for status updates
     * @param ruaWrapperStatus status update from transaction flow
     */
    default void onStatusUpdate(RuaWrapperStatus ruaWrapperStatus) { onStatusChanged(ruaWrapperStatus); }

    default void onStatusChanged(RuaWrapperStatus ruaWrapperStatus) { }

    default void onStatus(RuaWrapperStatus ruaWrapperStatus) { onStatusUpdate(ruaWrapperStatus); }
}
