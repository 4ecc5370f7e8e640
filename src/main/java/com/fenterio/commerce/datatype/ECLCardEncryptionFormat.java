/*
 * Fixed set of card encryption formats, carrying no data beyond each name.
 */
package com.fenterio.commerce.datatype;

public enum ECLCardEncryptionFormat
{
	/**
	 * No encryption scheme.
	 */
	NONE,
	INGENICO_GENERIC_TDES,
	ROAM_GENERIC_TDES;

	private ECLCardEncryptionFormat() { }
}
