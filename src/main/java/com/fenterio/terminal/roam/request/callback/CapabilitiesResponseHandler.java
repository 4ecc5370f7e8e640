package com.fenterio.terminal.roam.request.callback;

import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Callbacks of the terminal capabilities request.
 */
public interface CapabilitiesResponseHandler {
    void onError(RuaWrapperError error);
    void onCapabilitiesSet();
}
