package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.util.ObjectUtils;

import java.io.Serializable;

/**
 * Utility object to store (language, country) code pairings
 * These can be checked for validity using {@link ECLLanguageUtils}
 */
public class ECLLanguageInformation implements Serializable
{
    /**
     * Enum fields default to UNSET, and constructors and setters never store null in them. Raw
     * strings may be null.
     */
    private ECLLanguageCode languageCode = ECLLanguageCode.UNSET;
    private String rawLanguageCode = null;

    private ECLCountryCode countryCode = ECLCountryCode.UNSET;
    private String rawCountryCode = null;

    /**
     * Private default constructor. Leaves all values unset.
     */
    private ECLLanguageInformation()
    {
    }

    /**
     * Public constructor using enums.
     * This uses two-parameter language and country enums
     * @param language {@link ECLLanguageCode} to reference
     * @param country {@link ECLCountryCode} to reference
     */
    public ECLLanguageInformation(ECLLanguageCode language, ECLCountryCode country)
    {
        // A null argument leaves the UNSET default in place.
        if(language!=null)
        {
            this.languageCode = language;
        }
        if(country!=null)
        {
            this.countryCode = country;
        }
    }

    /**
     * Public constructor using enums.
     * This uses language and country enums, as well as raw Strings as a backup if the
     * enum form is ever null or if the value is otherwise not within the enums
     * @param language {@link ECLLanguageCode} to reference
     * @param country {@link ECLCountryCode} to reference
     * @param rawLanguage String containing language text
     * @param rawCountry String containing country text
     */
    public ECLLanguageInformation(ECLLanguageCode language, ECLCountryCode country, String rawLanguage, String rawCountry)
    {
        if(language!=null)
        {
            this.languageCode = language;
        }
        // Raw strings are stored as given, null included, and are not checked against the enums.
        this.rawLanguageCode = rawLanguage;
        if(country!=null)
        {
            this.countryCode = country;
        }
        this.rawCountryCode = rawCountry;
    }

    public ECLLanguageCode getLanguageCode()
    {
        return languageCode;
    }

    public void setLanguageCode(ECLLanguageCode languageCode)
    {
        // Null is stored as UNSET, so the getter never returns null.
        this.languageCode = (languageCode==null) ? ECLLanguageCode.UNSET : languageCode;
    }

    public void setCountryCode(ECLCountryCode code)
    {
        this.countryCode = (code==null) ? ECLCountryCode.UNSET : code;
    }

    public String getRawLanguageCode()
    {
        return rawLanguageCode;
    }

    public ECLCountryCode getCountryCode()
    {
        return countryCode;
    }

    public String getRawCountryCode()
    {
        return rawCountryCode;
    }

    /**
     * Concatenated <Language Enum>_<Country Enum>. Do not use this unless absolutely necessary.
     * @return Language and Country values concatenated with _ between them
     */
    public String valueAsString()
    {
        // Joins the language value with the country constant name. ENGLISH and US give "EN_US",
        // and a default object gives "UNSET_UNSET".
        return languageCode.getValue() + "_" + countryCode.name();
    }

    @Override
    public boolean equals(Object o)
    {
        /**
         * Optimization, check if references are equal
         */
        if (this == o)
        {
            return true;
        }

        // Check if object is a proper (and non-null) value
        if (!(o instanceof ECLLanguageInformation))
        {
            return false;
        }
        ECLLanguageInformation another = (ECLLanguageInformation)o;
        // Raw strings take part, so objects with equal enums but different raw text are unequal.
        return languageCode == another.getLanguageCode()
                && countryCode == another.getCountryCode()
                && ObjectUtils.nullSafeEquals(rawLanguageCode, another.getRawLanguageCode())
                && ObjectUtils.nullSafeEquals(rawCountryCode, another.getRawCountryCode());
    }

    @Override
    public int hashCode()
    {
        // Hashes the same four fields that equals compares, keeping the two consistent.
        return ObjectUtils.hashAll(languageCode, countryCode, rawLanguageCode, rawCountryCode);
    }

    /**
     * Attempt to pull language and country from a given string.
     * Assumed form is (language code)_(country code), e.g. EN_US, ES_CA, etc
     * @param languageString String matching the normal language information form
     * @return {@link ECLLanguageInformation} based on given string, or an object with {@link ECLLanguageCode#UNSET}
     *         and {@link ECLCountryCode#UNSET} if null or empty content is provided
     */
    public static ECLLanguageInformation getLanguageFromString(String languageString)
    {
        ECLLanguageInformation info;

        if(languageString==null || languageString.isEmpty())
        {
            // Null or empty input gives UNSET for both codes and null raw strings.
            info = new ECLLanguageInformation();
        }
        else
        {
            /* Data may contain a pair of parts (language, country) or only one */
            String[] components = languageString.split("_");
            // Only the first two parts are used, so "EN_US_X" ignores "X". "fr_ca" gives FRENCH
            // and CA. "EN" alone gives country UNSET. The country matches the constant name, so
            // "EN_USA" gives country UNKNOWN.
            ECLLanguageCode language = ECLLanguageCode.getLanguageCodeFromString(components[0]);
            ECLCountryCode country = (components.length>1) ? ECLCountryCode.getCountryCodeFromString(components[1])
                                                           : ECLCountryCode.UNSET;

            // Raw strings are not kept, so they stay null.
            info = new ECLLanguageInformation(language, country);
        }

        return info;
    }
}
