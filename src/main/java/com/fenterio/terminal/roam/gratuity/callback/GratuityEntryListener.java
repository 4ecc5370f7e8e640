/*
 * Follows a gratuity entry session. It gets status changes, the entry response or an error, and
 * separate events when the entry opens and when it closes.
 */
package com.fenterio.terminal.roam.gratuity.callback;

import com.fenterio.terminal.roam.RuaWrapperStatus;
import com.fenterio.terminal.roam.dto.RuaGratuityEntryResponse;
import com.fenterio.terminal.roam.error.RuaWrapperError;

public interface GratuityEntryListener
{
    void onStatusChanged(RuaWrapperStatus status);
    void onEntryResponse(RuaGratuityEntryResponse response);
    void onError(RuaWrapperError error);

    void onEntryOpened();
    void onEntryClosed();
}
