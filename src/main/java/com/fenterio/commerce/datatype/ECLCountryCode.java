package com.fenterio.commerce.datatype;

import java.io.Serializable;
import java.util.EnumSet;

/**
 * Enum containing ISO 3166-1 numeric and Alpha-3 Country Codes
 */
public enum ECLCountryCode implements Serializable
{
    /**
     * UNSET and UNKNOWN are placeholders, not ISO countries. Numeric codes keep four characters
     * with a leading zero, for example "0840".
     */
    UNSET("UNSET", "", "Unset Country Code"),
    UNKNOWN("UNKNOWN", "---", "Unknown Country Code"),
    US("USA", "0840", "United States of America"),
    CA("CAN", "0124", "Canada");

    private String isoAlpha3Code;
    private String isoNumericCode;
    private String isoEnglishShortName;

    ECLCountryCode(String alpha3CountryCode, String numericCode, String shortName) {
        this.isoAlpha3Code = alpha3CountryCode;
        this.isoNumericCode = numericCode;
        this.isoEnglishShortName = shortName;
    }

    public String getIsoAlpha3Code() {
        return isoAlpha3Code;
    }

    public String getIsoNumericCode() {
        return isoNumericCode;
    }

    public String getIsoEnglishShortName() {
        return isoEnglishShortName;
    }

    /**
     * Uses {@link Enum#valueOf(Class, String)} to retrieve a country code from a String
     * @param countryCode Name of the ECLCountryCode enum to retrieve
     * @return {@link ECLCountryCode} with given value, or {@link #UNKNOWN} if no value was found
     */
    public static ECLCountryCode getCountryCodeFromString(String countryCode) {
        ECLCountryCode country;
        try {
            // Matches the constant name (US, CA), not the Alpha-3 code, ignoring case. So "us"
            // gives US but "usa" gives UNKNOWN. Null input throws inside the try and also yields
            // UNKNOWN.
            country = ECLCountryCode.valueOf(countryCode.toUpperCase());
        } catch (Exception e) {
            country = UNKNOWN;
        }
        return country;
    }

    /**
     * Pull an ECLCountryCode from the given ISO country code (e.g. USA, CAN)
     * @param iso3Alpha ISO 3166-1 Alpha-3 code to search for
     * @return {@link ECLCountryCode} that contains the given Alpha-3 code, or {@link #UNKNOWN} if no value was found
     */
    public static ECLCountryCode getCountryCodeFromIsoAlpha3(String iso3Alpha)
    {
        if (iso3Alpha == null)
        {
            return UNKNOWN;
        }

        ECLCountryCode theCode = UNKNOWN;

        // Placeholders are searched too, so "unset" returns UNSET and "unknown" returns UNKNOWN.
        // Any unmatched input returns UNKNOWN.
        for(ECLCountryCode language : EnumSet.allOf(ECLCountryCode.class))
        {
            if(language.isoAlpha3Code.compareToIgnoreCase(iso3Alpha)==0)
            {
                theCode = language;
                break;
            }
        }

        return theCode;
    }
}
