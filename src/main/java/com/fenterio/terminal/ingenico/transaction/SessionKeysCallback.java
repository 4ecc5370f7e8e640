/*
 * Callback contract for a session-key check: StatusListener updates plus the keys still required,
 * a failure with its error, or a completed check.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.listener.StatusListener;

import java.util.EnumSet;

public interface SessionKeysCallback extends StatusListener {
    void onSessionKeysRequired(EnumSet<ECLSessionKeyType> requiredKeys);

    void onCheckFailed(IngenicoRbaWrapperError error);

    void onCheckComplete();
}
