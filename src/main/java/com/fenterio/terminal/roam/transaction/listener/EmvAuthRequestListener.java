package com.fenterio.terminal.roam.transaction.listener;

import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationRequest;
import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Delivers the EMV authorization request or an error, alongside the StatusListener callbacks.
 */
public interface EmvAuthRequestListener extends StatusListener {
    /**
     * Invoked when emv auth request is available
     * @param emvAuthorizationRequest
     */
    void onEmvAuthRequest(RuaEmvAuthorizationRequest emvAuthorizationRequest);

    /**
     * Invoked when error occurs during flow
     * @param ruaWrapperError
     */
    void onError(RuaWrapperError ruaWrapperError);
}
