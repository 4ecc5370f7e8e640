package com.fenterio.terminal.roam.transaction.listener;

import com.fenterio.terminal.roam.dto.RuaAuthorizationResponse;
import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Delivers the authorization response or an error. Status and completion callbacks come from
 * StatusListener.
 */
public interface AuthorizationResponseListener extends StatusListener {
    /**
     * Invoked when authorization response is available
     * @param ruaAuthorizationResponse
     */
    void onAuthorizationResponse(RuaAuthorizationResponse ruaAuthorizationResponse);

    /**
     * Invoked when error occurs during flow
     * @param ruaWrapperError
     */
    void onError(RuaWrapperError ruaWrapperError);
}
