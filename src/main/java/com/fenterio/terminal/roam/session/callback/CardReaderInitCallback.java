package com.fenterio.terminal.roam.session.callback;

import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Callbacks of the card reader init step.
 */
public interface CardReaderInitCallback {
    void onError(RuaWrapperError error);
    void onCardReaderInitStarted();
}
