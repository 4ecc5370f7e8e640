package com.fenterio.terminal.roam.transaction.listener;

import com.fenterio.terminal.roam.dto.RuaGratuityEntryResponse;
import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Invoked when gratuity flow complete or error occurs
 */
public interface GratuityEntryListener extends StatusListener {
    /**
     * Invoked with gratuity entered data
     * @param ruaGratuityEntryResponse
     */
    void onGratuityEntered(RuaGratuityEntryResponse ruaGratuityEntryResponse);

    /**
     * Invoked when error occurs during flow
     * @param ruaWrapperError
     */
    void onError(RuaWrapperError ruaWrapperError);
}
