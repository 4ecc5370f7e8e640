/*
 * Reports the result of an account-type step, either the chosen account type or an error,
 * alongside inherited status updates.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.IngenicoAccountType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface AccountTypeListener extends StatusListener {
    void onAccountType(IngenicoAccountType accountType);

    void onError(IngenicoRbaWrapperError error);
}
