package com.fenterio.commerce.datatype;

/**
 * This identifies the type of device provider.
 */
public enum ECLDeviceProviderType
{
	/**
	 * Used as EnumSet elements in ECLConnectionConfiguration's enabled provider types.
	 */
	RBA,
	RUA,
	MAGTEK,
	STAR,
	RDM
}
