package com.fenterio.terminal.ingenico.operation.callback;

/**
 * The transaction state's side of PaymentTypeSelectionListener.
 */
public interface PaymentTypeSelectionCallback extends PaymentTypeSelectionListener {
}
