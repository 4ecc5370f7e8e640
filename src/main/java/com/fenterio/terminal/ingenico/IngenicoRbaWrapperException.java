package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every constructor logs at error level when the exception is created, even if it is never thrown.
 */
public class IngenicoRbaWrapperException extends RuntimeException {
	private static final long serialVersionUID = 2937743923523462405L;
	private static final Logger logger = LoggerFactory.getLogger(IngenicoRbaWrapperException.class);
	private IngenicoRbaWrapperError error;
	
	/**
	 * Creates a new instance with the specified message
	 * @param message The message
	 */
	public IngenicoRbaWrapperException(String message) {
		super(message);
		logger.error("message: {}", message);
	}
	
	/**
	 * Creates a new instance with the specified message and cause
	 * @param message The message
	 * @param cause   The cause of the exception
	 */
	public IngenicoRbaWrapperException(String message, Throwable cause) {
		super(message, cause);
		// Both arguments fill placeholders, so the cause is logged through its toString without a
		// stack trace.
		logger.error("message: {}, cause: {}", message, cause);
	}
	
	/** 
	 * Creates a new instance with the specified message and error subtype
	 * @param message The message
	 * @param error   The error subtype
	 */
	public IngenicoRbaWrapperException(String message, IngenicoRbaWrapperError error) {
		// error must not be null, since its getCode is called for the log entry.
		super(message);		
		setError(error);
		logger.error("message: {}, error: {}", message, error.getCode());
	}
	
	/**
	 * Gets the error subtype detailing the exception
	 * @return error subtype
	 */
	public IngenicoRbaWrapperError getError() {
		return error;
	}
	
	/**
	 * Sets the error subtype detailing the exception
	 * @param error subtype
	 */
	public void setError(IngenicoRbaWrapperError error) {
		this.error = error;
	}	
}
