package com.fenterio.commerce;

/**
 * Exception for a terminal configuration that is not initialized.
 * 
 */
class TerminalConfigurationException extends CommerceException {
    /**
     * Always carries the same fixed message, with no cause attached.
     */
    TerminalConfigurationException() {
        super("Terminal Configuration is Not Initialized Properly!");
    }
}
