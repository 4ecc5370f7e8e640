package com.fenterio.terminal.ingenico;

/**
 * <b>Description: </b> The Class IngenicoRbaInitalizationException.
 */
public class IngenicoRbaInitalizationException extends Exception {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -3812331096447443880L;


}
