package com.fenterio.terminal.roam.session.callback;

import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Callbacks of the online authorisation step.
 */
public interface OnlineAuthorisationCallback {
    void onError(RuaWrapperError error);
    void notifyOnlineAuthorisation();
}
