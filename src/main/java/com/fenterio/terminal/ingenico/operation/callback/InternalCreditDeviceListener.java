package com.fenterio.terminal.ingenico.operation.callback;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Interface used for internal credit device operations.
 * 
 *
 */
public interface InternalCreditDeviceListener {
    
    /**
     * CallBack for a successful response a VDU.
     */
    public void onSuccess();

    /**
     * Callback for a Device Error.
     * 
     * @param error the resulting error
     */
    public void onError(IngenicoRbaWrapperError error);
    
    /**
     * May or may not be called at any time.
     */
    public void onNotification();

    
}
