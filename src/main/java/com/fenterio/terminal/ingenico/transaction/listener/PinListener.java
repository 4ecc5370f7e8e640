package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.IngenicoPinData;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Extends StatusListener, so onStatusUpdate must be implemented as well.
 */
public interface PinListener extends StatusListener {
    void onPinEntered(IngenicoPinData ingenicoPinData);

    void onError(IngenicoRbaWrapperError error);
}
