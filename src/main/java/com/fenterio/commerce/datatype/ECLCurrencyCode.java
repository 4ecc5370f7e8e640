/*
 * Lists currency codes with the count of fraction digits each uses, e.g. 2 for USD, so an amount
 * of 1234 in minor units reads as 12.34.
 */
package com.fenterio.commerce.datatype;

import java.io.Serializable;

/**
 * The display Currency Code.
 */
public enum ECLCurrencyCode implements Serializable
{
	CAD(2)
	,EUR(2)
	,GBP(2)
	,PLN(2)
	,USD(2)
	,UNKNOWN(0)
	,UNSET(-1)
	;

	private ECLCurrencyCode(int fractionDigits) {this.fractionDigits = fractionDigits;}

	private int fractionDigits;

	public int getFractionDigits() {return fractionDigits;}

	/**
	 * Exact, case-sensitive name match; null or an unmatched name such as "usd" both yield
	 * UNKNOWN, because the caught exception covers both.
	 */
	public static ECLCurrencyCode getCurrencyCodeFromString(String currencyCode) {
		ECLCurrencyCode currency;
		try {
			currency = ECLCurrencyCode.valueOf(currencyCode);
		} catch (Exception e) {
			currency = UNKNOWN;
		}
		return currency;
	}
}
