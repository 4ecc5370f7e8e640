package com.fenterio.terminal.roam.transaction.listener;

import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationConfirmation;
import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Delivers the EMV authorization confirmation or an error, alongside the StatusListener callbacks.
 */
public interface EmvAuthConfirmationListener extends StatusListener {
    /**
     * Invoked when emv auth confirmation available
     * @param emvAuthorizationConfirmation
     */
    void onEmvAuthConfirmation(RuaEmvAuthorizationConfirmation emvAuthorizationConfirmation);

    /**
     * Invoked when error occurs during flow
     * @param ruaWrapperError
     */
    void onError(RuaWrapperError ruaWrapperError);
}
