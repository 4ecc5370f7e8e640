package com.fenterio.commerce.datatype;

/**
 * UNSET and UNKNOWN are placeholders. Only INET names an actual connection.
 */
public enum ECLConnectionMethod
{
	/**
	 * The value is unset.
	 * Use this value to represent the state where there is no connection method.
	 */
	UNSET,
	/**
	 * This value indicates intent, like UNSET. However, the intent is an unknown value,
	 * for example when a message could not be converted to the correct enum value.
	 */
	UNKNOWN,

	INET;

	private ECLConnectionMethod() { }
}
