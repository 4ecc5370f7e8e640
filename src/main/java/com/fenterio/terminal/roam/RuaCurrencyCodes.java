package com.fenterio.terminal.roam;

import com.fenterio.commerce.datatype.ECLCurrencyCode;

/**
 * <p>
 * This is a mark up class that will be used for converting the {@link ECLCurrencyCode} to the numerical code that the
 * Roam device will accept.
 * </p>
 */
public class RuaCurrencyCodes {

    // @formatter:off
    private static final String USD_CODE = "0840";
    /**
     * Codes are ISO 4217 numeric values left-padded to four characters, e.g. 840 becomes "0840".
     */
    private static final String AUD_CODE = "0036";
    private static final String BRL_CODE = "0986";
    private static final String CAD_CODE = "0124";
    private static final String EUR_CODE = "0978";
    private static final String GBP_CODE = "0826";
    private static final String JPY_CODE = "0392";
    private static final String PLN_CODE = "0985";
    // @formatter:on

    /**
     * <p>
     * Given the {@link ECLCurrencyCode} representation this method will give you the equivalent numeric code for the
     * same ISO 4217 currency, represented as a four-character numeric string with leading zeros required to fill the
     * string. Example: "0840" is the code for USD.
     * </p>
     * <p>
     * This method maps CAD, EUR, GBP and PLN. Any other currency defaults to USD.
     * </p>
     * 
     * @param currencyCode The currency code that needs to be converted;
     * @return The numeric equivalent for the {@link ECLCurrencyCode}.
     */
    public static String toNumericCode(ECLCurrencyCode currencyCode) {
        // A null currencyCode throws NullPointerException in the switch on an enum.
        switch (currencyCode) {
            case CAD:
                return CAD_CODE;
            case EUR:
                return EUR_CODE;
            case GBP:
                return GBP_CODE;
            case PLN:
                return PLN_CODE;
            // Every currency not listed above, such as JPY, falls back to "0840".
            default:
                return USD_CODE;
        }
    }
}
