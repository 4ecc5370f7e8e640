/*
 * Delivers the EMV transaction preparation result or an error; onStatusUpdate is inherited from
 * StatusListener and must be implemented too.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoEmvTransactionPreparation;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface EmvPreparationListener extends StatusListener {
    void onEmvPrepared(IngenicoEmvTransactionPreparation emvTransactionPreparation);

    void onError(IngenicoRbaWrapperError error);
}
