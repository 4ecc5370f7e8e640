package com.fenterio.terminal.roam.operation.listener;

import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Told once the start command has gone to the reader.
 */
public interface StartListener {
    void onCardProcessingStarted();
    void onError(RuaWrapperError error);
}
