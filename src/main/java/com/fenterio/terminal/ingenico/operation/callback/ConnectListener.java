package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Interface used as a public listener for connect method.
 * 
 *
 */
public interface ConnectListener {

    /**
     * Possible success from the VDU.
     */
    public void onConnected();

    /**
     * Callback for Device Error.
     * 
     * @param error the resulting error
     */
    public void onError(IngenicoRbaWrapperError error);
    
}
