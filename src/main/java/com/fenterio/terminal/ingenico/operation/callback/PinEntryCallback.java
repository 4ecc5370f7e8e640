package com.fenterio.terminal.ingenico.operation.callback;

/**
 * The transaction state's side of PinEntryListener.
 */
public interface PinEntryCallback extends PinEntryListener {
}
