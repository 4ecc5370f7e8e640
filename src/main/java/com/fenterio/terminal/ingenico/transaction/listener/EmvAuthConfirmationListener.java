/*
 * Receives an EMV authorization confirmation or an error; onStatusUpdate must also be implemented
 * because the interface extends StatusListener.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationConfirmation;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface EmvAuthConfirmationListener extends StatusListener {
    void onEmvAuthConfirmed(IngenicoEmvAuthorizationConfirmation emvAuthorizationConfirmation);

    void onError(IngenicoRbaWrapperError error);
}
