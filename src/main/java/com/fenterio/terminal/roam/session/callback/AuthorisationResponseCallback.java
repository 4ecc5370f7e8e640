package com.fenterio.terminal.roam.session.callback;

import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Callbacks of the authorisation response step.
 */
public interface AuthorisationResponseCallback {
    void onError(RuaWrapperError error);
    void onFinish();
}
