package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Interface used a public listener for disconnect method.
 * 
 *
 */
public interface DisconnectListener {

    /**
     * Verifies the status of the connection, should return RESULT_UNCONNECTED.
     */
    public void onDisconnectVerified();

    /**
     * CallBack for Device Error.
     * 
     * @param error the resulting error
     */
    public void onError(IngenicoRbaWrapperError error);
}
