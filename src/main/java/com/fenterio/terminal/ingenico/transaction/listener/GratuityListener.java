/*
 * Gratuity step callbacks: a signal that a gratuity was requested, then the entered response or an
 * error, plus inherited status updates.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoGratuityEntryResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface GratuityListener extends StatusListener {
    void onGratuityRequested();

    void onGratuityEntered(IngenicoGratuityEntryResponse gratuityEntryResponse);

    void onError(IngenicoRbaWrapperError error);
}
