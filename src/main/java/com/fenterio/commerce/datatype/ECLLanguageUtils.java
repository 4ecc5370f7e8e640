package com.fenterio.commerce.datatype;

/**
 * Utility methods for checking language combinations
 */
public class ECLLanguageUtils
{
    /**
     * Check to see if a {@link ECLLanguageInformation} pair is supported.
     * Calls on {@link #isLanguageSupported(ECLLanguageCode, ECLCountryCode)} to do the work.
     * This means that matching pairs are supported and other combinations are not.
     * @param languageInformation Pair of values to check
     * @return true if data provided is supported, false otherwise
     */
    public static boolean isLanguageSupported(ECLLanguageInformation languageInformation)
    {
        // A null object is never supported.
        return languageInformation !=null
                && isLanguageSupported(languageInformation.getLanguageCode(), languageInformation.getCountryCode());
    }

    /**
     * Check to see if a given *pair of language and country codes* is recognized as valid.
     * This checks to see if the specified *combination* is valid, not if the individual values are valid
     * unless they're used together.
     * <p>
     * When comparing language codes, the following situations are likely to arise:
     * <ol>
     *     <li>Both items match - return true</li>
     *     <li>Languages or countries differ - return false</li>
     *     <li>Both items are invalid - return false</li>
     *     <li>One valid and one unset - return false</li>
     *     <li>Both items are unset - return false</li>
     * </ol>
     * @param language {@link ECLLanguageCode} to check
     * @param country {@link ECLCountryCode} to check
     * @return true if language and country formed a valid pair
     */
    public static boolean isLanguageSupported(ECLLanguageCode language, ECLCountryCode country)
    {
        boolean valid = false;

        // Only ENGLISH/US, ENGLISH/CA and FRENCH/CA are supported. SPANISH, UNSET and UNKNOWN
        // never are. A new pair here also needs a matching branch in getFallbackLanguage. The null
        // check keeps the switches below from throwing.
        if(language!=null && country!=null)
        {
            switch(language)
            {
                case ENGLISH:
                {
                    switch(country)
                    {
                        case US:
                        case CA:
                            /* English is valid for the US and CA */
                            valid = true;
                            break;
                        default:
                            /* Anything else is unknown for English, which we consider to be invalid */
                            break;
                    }
                    break;
                }
                case FRENCH:
                {
                    switch(country)
                    {
                        /* French is valid for Canada */
                        case CA:
                            valid = true;
                            break;
                        /* Anything else is unknown for French, which we consider to be invalid */
                        default:
                            break;
                    }
                    break;
                }
                /* Anything else is unknown, which we consider to be invalid */
                default:
                    break;
            }
        }

        return valid;
    }

    /**
     * Reports the fallback language to be used when the given language/country pair is invalid
     * If it's ultimately not valid, this will return English/US
     * @param languageInformation {@link ECLLanguageInformation} object to check
     * @return Check is done with {@link #isLanguageSupported(ECLLanguageCode, ECLCountryCode)}
     *         If input is non-null and valid, use it. Otherwise, fall back as specified.
     */
    public static ECLLanguageInformation getFallbackLanguage(ECLLanguageInformation languageInformation)
    {
        ECLLanguageInformation fallbackLanguageInformation;

        // Null takes the UNSET/UNSET path, which ends in ENGLISH/US.
        if(languageInformation==null)
        {
            /* Null is invalid, so fall back */
            fallbackLanguageInformation = getFallbackLanguage(ECLLanguageCode.UNSET, ECLCountryCode.UNSET);
        }
        else
        {
            // A supported input is returned as the same object, raw codes included. Otherwise a
            // new object without raw codes is built.
            if (isLanguageSupported(languageInformation))
            {
                /* The given combination is valid --- fall back on what's provided */
                fallbackLanguageInformation = languageInformation;
            }
            else
            {
                /* Check individual codes and provide a fallback language/country */
                fallbackLanguageInformation = getFallbackLanguage(languageInformation.getLanguageCode(),
                                                                  languageInformation.getCountryCode());
            }

        }

        return fallbackLanguageInformation;
    }

    /**
     * Reports the fallback language to be used when the given language and country codes do not combine into a valid pair.
     * For the mapping of combinations to fallbacks, see the code.
     * English is the default in other regions.
     * @param language {@link ECLLanguageCode} to check
     * @param country {@link ECLCountryCode} to check
     * @return If input is valid, return it. If language is null, return English/US. If invalid, return appropriate
     *         fallback according to mapping described in code.
     */
    public static ECLLanguageInformation getFallbackLanguage(ECLLanguageCode language, ECLCountryCode country)
    {
        ECLLanguageInformation fallbackLanguage;

        // A null language gives ENGLISH/US whatever the country.
        if(language==null)
        {
            /* Unset for language isn't valid */
            fallbackLanguage = new ECLLanguageInformation(ECLLanguageCode.ENGLISH, ECLCountryCode.US);
        }
        else if(isLanguageSupported(language, country))
        {
            /* Given combination is valid */
            fallbackLanguage = new ECLLanguageInformation(language, country);
        }
        else
        {
            // Every branch yields a supported pair. ENGLISH with any other country becomes
            // ENGLISH/US, and FRENCH with any other country becomes FRENCH/CA.
            switch(language)
            {
                case ENGLISH:
                {
                    /* Invalid combination --- assume the US value for English */
                    fallbackLanguage = new ECLLanguageInformation(ECLLanguageCode.ENGLISH, ECLCountryCode.US);
                    break;
                }
                case FRENCH:
                {
                    /* Invalid combination --- assume the Canadian value for French */
                    fallbackLanguage = new ECLLanguageInformation(ECLLanguageCode.FRENCH, ECLCountryCode.CA);
                    break;
                }
                default:
                {
                    /* Invalid or unknown language provided */
                    switch(country)
                    {
                        // Any other language in Canada, for example SPANISH/CA, becomes
                        // ENGLISH/CA, not FRENCH/CA. Any other country becomes ENGLISH/US.
                        case CA:
                        {
                            /* Assume Canadian English */
                            fallbackLanguage = new ECLLanguageInformation(ECLLanguageCode.ENGLISH, ECLCountryCode.CA);
                            break;
                        }
                        default:
                        {
                            /* Everything else is assumed to be US English */
                            fallbackLanguage = new ECLLanguageInformation(ECLLanguageCode.ENGLISH, ECLCountryCode.US);
                        }
                    }
                    /* End inner switch */
                    break;
                }
            }
            /* End outer switch */
        }

        return fallbackLanguage;
    }

}
