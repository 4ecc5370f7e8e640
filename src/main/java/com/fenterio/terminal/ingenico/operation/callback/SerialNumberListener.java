package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Interface used for repealing the serial number of the connected device
 * 
 *
 */
public interface SerialNumberListener {

    /**
     * Callback for the call to CMTS function repealing the serial number of the attached device.
     */
    public void onSuccess();

    /**
     * Callback for Device Error.
     * 
     * @param error the resulting error
     */
    public void onError(IngenicoRbaWrapperError error);
}
