package com.fenterio.terminal.roam.transaction.listener;

import com.fenterio.terminal.roam.RuaAccountType;
import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Invoked with account type data
 */
public interface AccountTypeListener extends StatusListener {
    /**
     * Invoked when account type has been received
     * @param accountType
     */
    void onAccountType(RuaAccountType accountType);

    /**
     * Invoked when error occurs during flow
     * @param ruaWrapperError
     */
    void onError(RuaWrapperError ruaWrapperError);
}
