/*
 * Delivers an amount verification response or an error; as a StatusListener, implementers must
 * also handle onStatusUpdate, while onReset and onComplete default to no-ops.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface AmountVerificationListener extends StatusListener {
    void onAmountVerified(IngenicoAmountVerificationResponse amountVerificationResponse);

    void onError(IngenicoRbaWrapperError error);
}
