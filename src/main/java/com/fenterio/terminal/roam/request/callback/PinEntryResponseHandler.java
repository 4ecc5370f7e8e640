package com.fenterio.terminal.roam.request.callback;

import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Callbacks of the PIN entry request.
 */
public interface PinEntryResponseHandler {
    void onError(RuaWrapperError error);
    void onPinEntryStarted();
}
