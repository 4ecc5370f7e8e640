package com.fenterio.terminal.roam.request.callback;

import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Callbacks of the payment type request.
 */
public interface PaymentTypeResponseHandler {
    void onError(RuaWrapperError error);
    void onPaymentTypeSet();
}
