/*
 * Receives the result of verifying a gratuity value, or a wrapper error. It also inherits the
 * StatusListener callbacks.
 */
package com.fenterio.terminal.roam.gratuity.callback;

import com.fenterio.terminal.roam.dto.IngenicoGratuityValueVerificationResponse;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.transaction.listener.StatusListener;

public interface GratuityValueVerificationListener extends StatusListener
{
    void onValueVerified(IngenicoGratuityValueVerificationResponse response);
    void onError(RuaWrapperError error);
}
