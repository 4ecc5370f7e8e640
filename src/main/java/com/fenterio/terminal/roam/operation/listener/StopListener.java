package com.fenterio.terminal.roam.operation.listener;

import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Told once the stop command has gone to the reader.
 */
public interface StopListener {
    void onStopStarted();
    void onStopFailure(RuaWrapperError error);
}
