/*
 * Receives the quick gratuity value selected on the reader, or a wrapper error. It also inherits
 * the StatusListener callbacks.
 */
package com.fenterio.terminal.roam.gratuity.callback;

import com.fenterio.terminal.roam.dto.RuaGratuityQuickValueSelectionResponse;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.transaction.listener.StatusListener;

public interface GratuityQuickValueListener extends StatusListener
{
    void onQuickValueSelected(RuaGratuityQuickValueSelectionResponse response);
    void onError(RuaWrapperError error);
}
