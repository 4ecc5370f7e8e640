/*
 * Reports that a gratuity step either failed or completed.
 */
package com.fenterio.terminal.roam.gratuity.callback;

import com.fenterio.terminal.roam.error.RuaWrapperError;

public interface GratuityErrorListener
{
    void onError(RuaWrapperError error);
    void onCompleted();
}
