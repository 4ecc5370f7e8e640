package com.fenterio.terminal.roam.transaction.listener;

import com.fenterio.terminal.roam.RuaPinData;
import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Invoked with pin data or error occurs during flow
 */
public interface PinListener extends StatusListener {
    /**
     * Invoked with pin data
     * @param ruaPinData
     */
    void onPinData(RuaPinData ruaPinData);

    /**
     * Invoked when error occurs during flow
     * @param ruaWrapperError
     */
    void onError(RuaWrapperError ruaWrapperError);
}
