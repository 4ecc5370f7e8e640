package com.fenterio.terminal.ingenico.operation.callback;

/**
 * The transaction state's side of AmountVerificationListener.
 */
public interface AmountVerificationCallback extends AmountVerificationListener {
}
