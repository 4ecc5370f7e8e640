/*
 * Receives an authorization response or an error, plus status updates through StatusListener,
 * whose onReset and onComplete are no-op defaults.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface AuthorizationListener extends StatusListener {
    void onAuthorized(IngenicoAuthorizationResponse authorizationResponse);

    void onError(IngenicoRbaWrapperError error);
}
