/*
 * Receives the EMV authorization request data or an error, and as a StatusListener must also
 * implement onStatusUpdate.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface EmvAuthRequestListener extends StatusListener {
    void onEmvAuthRequested(IngenicoEmvAuthorizationRequest emvAuthorizationRequest);

    void onError(IngenicoRbaWrapperError error);
}
