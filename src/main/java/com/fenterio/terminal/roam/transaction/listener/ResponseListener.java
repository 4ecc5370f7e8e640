package com.fenterio.terminal.roam.transaction.listener;

import com.fenterio.terminal.roam.ResponseVariantU;
import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Delivers the transaction response as a ResponseVariantU, or an error, plus StatusListener
 * callbacks.
 */
public interface ResponseListener extends StatusListener {
    /**
     * Invoked when error occurs during flow
     * @param ruaWrapperError
     */
    void onError(RuaWrapperError ruaWrapperError);

    /**
     * Invoked with the transaction response
     *
     * @param responseVariantU
     */
    void onTransactionResponse(ResponseVariantU responseVariantU);
}
