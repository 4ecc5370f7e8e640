package com.fenterio.terminal.ingenico.operation.callback;

/**
 * The transaction flow's side of EmvSetDataListener.
 */
public interface SetEmvTagDataListener extends EmvSetDataListener {
}
