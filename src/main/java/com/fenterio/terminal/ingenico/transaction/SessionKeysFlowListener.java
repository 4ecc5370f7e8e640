/*
 * Listener that CheckSessionKeysState reports to: the keys to load, a check failure with its
 * error, or completion, alongside StatusListener updates.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.listener.StatusListener;

import java.util.EnumSet;

public interface SessionKeysFlowListener extends StatusListener {
    void onSessionKeysRequired(EnumSet<ECLSessionKeyType> requiredKeys);

    void onCheckFailed(IngenicoRbaWrapperError error);

    void onCheckComplete();
}
