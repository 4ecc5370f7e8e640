package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Extends StatusListener, so onStatusUpdate must be implemented as well.
 */
public interface PaymentTypeListener extends StatusListener {
    void onPaymentTypeSelected(IngenicoPaymentType paymentType);

    void onError(IngenicoRbaWrapperError error);
}
