package com.fenterio.terminal.roam.operation.listener;

import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Told once the EMV transaction data has gone to the reader.
 */
public interface DataListener {
    void onSmartcardProcessing();
    void onFailure(RuaWrapperError error);
}
