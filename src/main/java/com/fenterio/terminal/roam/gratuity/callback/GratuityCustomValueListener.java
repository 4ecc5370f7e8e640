/*
 * Receives the custom gratuity value entered on the reader, or a wrapper error. It also inherits
 * the StatusListener callbacks.
 */
package com.fenterio.terminal.roam.gratuity.callback;

import com.fenterio.terminal.roam.dto.RuaGratuityCustomValueEntryResponse;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.transaction.listener.StatusListener;

public interface GratuityCustomValueListener extends StatusListener
{
    void onCustomValueEntered(RuaGratuityCustomValueEntryResponse response);
    void onError(RuaWrapperError error);
}
