package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The SDK's display texts, read from localized_strings[_lang[_COUNTRY]].properties
 */
class LocalizedStrings {
    private static final String BASE_NAME = "localized_strings";
    private static final PropertiesBundleControl CONTROL = new PropertiesBundleControl();

    /**
     * @return the text for key in the locale, or the key itself when no text is found
     */
    static String getString(Locale locale, String key) {
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(BASE_NAME, locale,
                    LocalizedStrings.class.getClassLoader(), CONTROL);
            return new LocalizedBundle(locale, bundle).getMessage(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * English in the United States unless the language information names another
     */
    static Locale localeFor(ECLLanguageInformation languageInformation) {
        String language = "en";
        String country = "US";
        if (languageInformation != null) {
            ECLLanguageCode code = languageInformation.getLanguageCode();
            if (code == ECLLanguageCode.FRENCH || code == ECLLanguageCode.SPANISH)
                language = code.getValue().toLowerCase(Locale.ROOT);
            if (languageInformation.getCountryCode() == ECLCountryCode.CA)
                country = "CA";
        }
        return new Locale(language, country);
    }
}
