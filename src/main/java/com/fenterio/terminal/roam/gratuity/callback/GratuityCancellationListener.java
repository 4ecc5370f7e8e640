/*
 * Receives the result of a gratuity cancellation confirmation. On success it gets the confirmation
 * response, and on failure a wrapper error. It also inherits the StatusListener callbacks.
 */
package com.fenterio.terminal.roam.gratuity.callback;

import com.fenterio.terminal.roam.dto.RuaGratuityCancellationConfirmationResponse;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.transaction.listener.StatusListener;

public interface GratuityCancellationListener extends StatusListener
{
    void onCancellationConfirmed(RuaGratuityCancellationConfirmationResponse response);
    void onError(RuaWrapperError error);
}
