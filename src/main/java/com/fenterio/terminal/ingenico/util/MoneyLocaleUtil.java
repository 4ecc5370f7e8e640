/*
 * Formats ECLMoney amounts as currency text using a locale taken from the terminal configuration.
 * formatMoney reads the server and terminal configurations from a helper fetched once when the
 * class loads, resolveLocale picks the country and language, and formatCurrency renders the amount
 * and collapses Canadian and US dollar markers to a plain "$".
 */
package com.fenterio.terminal.ingenico.util;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLLanguageUtils;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelperProvider;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;

import java.util.Locale;

public class MoneyLocaleUtil
{
   /**
    * Obtained once in the static initializer and shared by every formatMoney call; both
    * configurations are re-read on each call.
    */
   private static final IngenicoConfigurationHelper configurationHelper;

    static {
        configurationHelper = IngenicoConfigurationHelperProvider.getConfigurationHelper();
    }

    public static String formatMoney(ECLMoney money) {
        final IngenicoTerminalConfiguration serverProperties = configurationHelper.getServerTerminalConfiguration();
        final IngenicoTerminalConfiguration terminalProperties = configurationHelper.getTerminalConfiguration();
        final Locale locale = MoneyLocaleUtil.resolveLocale(serverProperties, terminalProperties);
        return formatCurrency(money, locale);
    }

    public static String formatCurrency(ECLMoney money, Locale locale) {

        String formattedMoney =
                ECLMoneyUtil.formatECLMoneyAsStringCurrency(money, locale);

        // Replacement applies anywhere in the text, so "CA$12.50" and "12.50 USD" become "$12.50"
        // and "12.50 $". Other currency symbols pass through unchanged.
        formattedMoney = formattedMoney
                .replace("CAD", "$")
                .replace("CA$", "$")
                .replace("USD", "$")
                .replace("US$", "$");

        return formattedMoney;
    }

    /**
     * The server country wins when it is present and not UNSET. Otherwise the terminal country is
     * used, or UNSET when there are no terminal properties. The language always comes from
     * ECLLanguageUtils.getFallbackLanguage with an unset language.
     */
    public static Locale resolveLocale(IngenicoTerminalConfiguration serverProps, IngenicoTerminalConfiguration terminalProps) {

        ECLCountryCode countryCode = null;
        ECLLanguageInformation languageInformation = null;

        if (serverProps != null) {
            countryCode = serverProps.getCountryCode();
        }

        if (countryCode != null && countryCode != ECLCountryCode.UNSET) {
            languageInformation =
                    ECLLanguageUtils.getFallbackLanguage(ECLLanguageCode.UNSET,
                            countryCode);
        }

        // Reached when the server properties are missing, their country is null or UNSET, or the
        // server-country lookup returned null.
        if (languageInformation == null) {
            if (terminalProps != null) {
                countryCode = terminalProps.getCountryCode();
            } else {
                countryCode = ECLCountryCode.UNSET;
            }
            languageInformation =
                    ECLLanguageUtils.getFallbackLanguage(ECLLanguageCode.UNSET,
                            countryCode);
        }

        // Relies on the fallback lookup above returning non-null language information, or this
        // dereference throws.
        String language = languageInformation.getLanguageCode().getValue();
        // The locale country is the enum constant's name(), not a separate code value.
        String country = languageInformation.getCountryCode().name();
        return new Locale(language, country);
    }
}
