package com.fenterio.terminal.roam;

/**
 * Exception indicating that there was an issue during initialization.
 */
public class RuaInitalizationException extends Exception {

    /**
     * Only the default constructor exists, so instances carry no message or cause.
     */
    private static final long serialVersionUID = -3812331096447443880L;

}
