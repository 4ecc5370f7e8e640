/*
 * Signals that a gratuity step is ready, or that it failed.
 */
package com.fenterio.terminal.roam.gratuity.callback;

import com.fenterio.terminal.roam.error.RuaWrapperError;

public interface GratuityStartListener
{
    void onReady();
    void onError(RuaWrapperError error);
}
