/*
 * Delivers the terminal's EMV capabilities or an error; as a StatusListener it also takes status
 * updates, with no-op onReset and onComplete defaults.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoEmvTerminalCapabilities;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface EmvTerminalCapabilitiesListener extends StatusListener {
    void onTerminalCapabilities(IngenicoEmvTerminalCapabilities emvTerminalCapabilities);

    void onError(IngenicoRbaWrapperError error);
}
