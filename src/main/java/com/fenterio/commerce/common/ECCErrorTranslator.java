package com.fenterio.commerce.common;

/**
 * Translator for a ECCError. Implementation of this provide a means to translate the display codes of the errors to a
 * localized description.
 */
public interface ECCErrorTranslator
{
	/**
	 * Gets a description of the error.
	 * @param errorCode the error for which to get the description.
	 * @return the description of the error.
	 */
	String translateError(ECCError errorCode);

}
