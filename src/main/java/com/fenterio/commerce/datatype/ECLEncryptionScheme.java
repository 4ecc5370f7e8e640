package com.fenterio.commerce.datatype;

/**
 * The supported encryption schemes.
 */
public enum ECLEncryptionScheme
{
	/**
	 * Stored in ECLInetAddress and compared by identity in its equals.
	 */
	NONE,
	TLS_12;


	private ECLEncryptionScheme() { }
}
