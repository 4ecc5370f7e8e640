package com.fenterio.terminal.roam.transaction.listener;

import com.fenterio.terminal.roam.RuaPaymentType;
import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Invoked with payment type data
 */
public interface PaymentTypeListener extends StatusListener {
    /**
     * Invoked when next payment type has been selected
     * @param paymentType
     */
    void onPaymentType(RuaPaymentType paymentType);

    /**
     * Invoked when error occurs during flow
     * @param ruaWrapperError
     */
    void onError(RuaWrapperError ruaWrapperError);
}
