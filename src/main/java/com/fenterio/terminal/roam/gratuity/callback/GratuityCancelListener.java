/*
 * Callbacks that report whether a gratuity cancel failed or was cancelled.
 */
package com.fenterio.terminal.roam.gratuity.callback;

import com.fenterio.terminal.roam.error.RuaWrapperError;

public interface GratuityCancelListener
{
    void onError(RuaWrapperError error);

    void onCancelled();
}
