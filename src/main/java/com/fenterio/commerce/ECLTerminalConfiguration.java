package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;

/**
 * The language, country and currency the account's terminal works in, as the gateway reports
 * them. The application can override the language; the override wins over the reported one.
 */
public class ECLTerminalConfiguration {
    private final ECLLanguageInformation language;
    private final ECLCountryCode countryCode;
    private final ECLCurrencyCode currencyCode;
    private ECLLanguageInformation overriddenLanguage;

    public ECLTerminalConfiguration() {
        this(null, null, null);
    }

    public ECLTerminalConfiguration(ECLLanguageInformation language, ECLCountryCode countryCode, ECLCurrencyCode currencyCode) {
        this.language = language;
        this.countryCode = countryCode;
        this.currencyCode = currencyCode;
    }

    /**
     * @return the overriding language if one is set, else the reported one (either may be null)
     */
    public ECLLanguageInformation getLanguage() {
        return overriddenLanguage != null ? overriddenLanguage : language;
    }

    public ECLLanguageInformation getOverriddenLanguage() {
        return overriddenLanguage;
    }

    /**
     * @param language the language to use instead of the reported one; null removes the override
     */
    public void overrideDefaultLanguage(ECLLanguageInformation language) {
        this.overriddenLanguage = language;
    }

    public ECLCountryCode getCountryCode() {
        return countryCode;
    }

    public ECLCurrencyCode getCurrencyCode() {
        return currencyCode;
    }
}
