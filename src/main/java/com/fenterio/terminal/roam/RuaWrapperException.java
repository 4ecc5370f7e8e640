/*
 * Unchecked exception that writes its message to the error log as soon as it is built, and can
 * keep a RuaWrapperError that callers read through getError.
 */
package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.error.RuaWrapperError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runtime exception that logs its message when created and may carry a {@link RuaWrapperError}.
 */
public class RuaWrapperException extends RuntimeException {

    private static final long serialVersionUID = -649336354630210266L;

    private static final Logger LOGGER = LoggerFactory.getLogger(RuaWrapperException.class);

    /**
     * Null unless the third constructor or setError supplies it.
     */
    private RuaWrapperError error;

    public RuaWrapperException(String message) {
        super(message);
        LOGGER.error("message: {}", message);
    }

    public RuaWrapperException(String message, Throwable t) {
        super(message, t);
        LOGGER.error("message: {}, cause: {}", message, t);
    }

    /**
     * The error must not be null, because its code is read for the log line.
     */
    public RuaWrapperException(String message, RuaWrapperError error) {
        super(message);
        setError(error);
        LOGGER.error("message: {}, error: {}", message, error.getCode());
    }

    public RuaWrapperError getError() {
        return error;
    }

    public void setError(RuaWrapperError error) {
        this.error = error;
    }
}
