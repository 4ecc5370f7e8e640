package com.fenterio.terminal.roam.transaction.listener;

import com.fenterio.terminal.roam.dto.RuaAmountVerificationResponse;
import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Delivers the amount verification result or an error. Status and completion callbacks come from
 * StatusListener.
 */
public interface AmountVerificationListener extends StatusListener {
    /**
     * Invoked with Amount Verification data
     * @param amountVerificationResponse
     */
    void onAmountVerified(RuaAmountVerificationResponse amountVerificationResponse);

    /**
     * Invoked when error occurs during flow
     * @param ruaWrapperError
     */
    void onError(RuaWrapperError ruaWrapperError);
}
