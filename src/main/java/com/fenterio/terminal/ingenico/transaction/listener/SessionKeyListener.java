/*
 * Session key step callbacks: a signal when keys are requested, an EnumSet of the key types
 * received, or an error, plus inherited status updates.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

import java.util.EnumSet;

public interface SessionKeyListener extends StatusListener {
    void onSessionKeysRequested();

    void onError(IngenicoRbaWrapperError error);

    void onSessionKeysReceived(EnumSet<ECLSessionKeyType> sessionKeys);
}
