package com.fenterio.terminal.roam.transaction.listener;

import com.fenterio.terminal.roam.dto.RuaEmvTerminalCapabilities;
import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Invoked with terminal capabilities data
 */
public interface TerminalCapabilitiesListener extends StatusListener {
    /**
     * Invoked when terminal capabilities data been received
     * @param terminalCapabilities
     */
    void onTerminalCapabilities(RuaEmvTerminalCapabilities terminalCapabilities);

    /**
     * Invoked when error occurs during flow
     * @param ruaWrapperError
     */
    void onError(RuaWrapperError ruaWrapperError);
}
