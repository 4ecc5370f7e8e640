/*
 * Reads and writes the card reader's numbered variables and builds language handling on top of
 * them. getVariable sends an M29 request and setVariable an M28 request through
 * ConnectionRetryHelper. Each checks first the SDK error id and then the status the reader
 * reports, and every public getter, setter and prompt method goes through one of the two. The
 * language methods translate between ECLLanguageCode and the reader ids "1", "2" and "3", write
 * the current or default language variable, and read it back to confirm. When the value does not
 * stick, they fall back to the reader default or a country fallback.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLLanguageUtils;
import com.fenterio.terminal.ingenico.dto.ParamData;
import com.fenterio.terminal.ingenico.dto.ParamOperationType;
import com.fenterio.terminal.ingenico.keys.ConnectionRetryHelper;
import com.fenterio.terminal.ingenico.util.TextUtil;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;
import com.alnolix.rba_sdk.RBA_API;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Variable command collection. Provide method for reading/writing several type
 * of variables
 * 
 */
public class IngenicoVariableCommands {

    /**
     * Each getter is a one-line call to getVariable with its VariableId, so each returns the
     * reader's text value, or null when the command or its status fails.
     */
    public static String getServiceCodeOnDemand(final IngenicoRbaWrapper rbaWrapper) {
        return getVariable(rbaWrapper, VariableId.SERVICE_CODE_ON_DEMAND);
    }

    public static String getEncryptionTypeCodeOnDemand(final IngenicoRbaWrapper rbaWrapper) {
        return getVariable(rbaWrapper, VariableId.ENCRYPTION_TYPE_CODE_ON_DEMAND);
    }

    public static String getPanOnDemand(final IngenicoRbaWrapper rbaWrapper) {
        return getVariable(rbaWrapper, VariableId.PAN_ON_DEMAND);
    }

    public static String getAccountNameOnDemand(final IngenicoRbaWrapper rbaWrapper) {
        return getVariable(rbaWrapper, VariableId.ACCOUNT_NAME_ON_DEMAND);
    }

    public static String getExpirationDateOnDemand(final IngenicoRbaWrapper rbaWrapper) {
        return getVariable(rbaWrapper, VariableId.EXPIRATION_DATE_ON_DEMAND);
    }

    public static String getPan(final IngenicoRbaWrapper rbaWrapper) {
        return getVariable(rbaWrapper, VariableId.PAN);
    }

    public static String getAccountName(final IngenicoRbaWrapper rbaWrapper) {
        return getVariable(rbaWrapper, VariableId.ACCOUNT_NAME);
    }

    public static String getExpirationDate(final IngenicoRbaWrapper rbaWrapper) {
        return getVariable(rbaWrapper, VariableId.EXPIRATION_DATE);
    }

    public static String getPaymentType(final IngenicoRbaWrapper rbaWrapper) {
        return getVariable(rbaWrapper, VariableId.PAYMENT_TYPE);
    }

    public static String getTrack1Data(final IngenicoRbaWrapper rbaWrapper) {
        return getVariable(rbaWrapper, VariableId.TRACK1_DATA);
    }

    public static String getTrack2Data(final IngenicoRbaWrapper rbaWrapper) {
        return getVariable(rbaWrapper, VariableId.TRACK2_DATA);
    }

    public static String getDefaultLanguage(final IngenicoRbaWrapper rbaWrapper) {
        return getVariable(rbaWrapper, VariableId.DEFAULT_LANGUAGE);
    }

    public static String getCurrentLanguage(final IngenicoRbaWrapper rbaWrapper) {
        return getVariable(rbaWrapper, VariableId.CURRENT_LANGUAGE);
    }

    public static String getServiceCode(final IngenicoRbaWrapper rbaWrapper) {
        return getVariable(rbaWrapper, VariableId.SERVICE_CODE);
    }

    public static String getEncryptionTypeCode(final IngenicoRbaWrapper rbaWrapper) {
        return getVariable(rbaWrapper, VariableId.ENCRYPTION_TYPE_CODE);
    }

    /**
     * Set an arbitrary string on the bottom line of the display.
     */
    public static void setBottomLine(final IngenicoRbaWrapper rbaWrapper, final String text) {
        // Writes variable 120. As with every setVariable call, a failure is only logged and
        // nothing reaches the caller.
        setVariable(rbaWrapper, VariableId.BOTTOM_LINE_ON_LINE_DISPLAY, text);
    }

    /**
     * Helper method, it wraps the getVariable command
     * 
     * @param variableId
     *            the variable to read
     * 
     * @return null if the command has failed. Otherwise it returns the
     *         variable data
     */
    private static String getVariable(final IngenicoRbaWrapper rbaWrapper, final VariableId variableId) {

        // setup parameters
        ArrayList<ParamData> paramGetVar = new ArrayList<ParamData>();
        // The request carries only the variable's numeric code; the response id, data and status
        // are read afterwards from the P29 response parameters.
        paramGetVar.add(new ParamData(PARAMETER_ID.P29_REQ_VARIABLE_ID, variableId.getCode(), ParamOperationType.SET));

        // execute command
        ERROR_ID errorId = ConnectionRetryHelper.INSTANCE.execute(rbaWrapper, MESSAGE_ID.M29_GET_VARIABLE, paramGetVar,
                null);

        // verify if command was successful
        if (errorId != ERROR_ID.RESULT_SUCCESS) {

            // An SDK or connection error returns null without reading any response parameter.
            logger.error("[INGENICO] getVariable command failed: name={} errorId={}",
                    variableId.name(), errorId.name());
            return null;
        }

        // verify if response was successful
        IngenicoVariableResponseStatus responseStatus = IngenicoVariableResponseStatus
                .getStatusById(RBA_API.GetParam(PARAMETER_ID.P29_RES_STATUS));

        // The command can go through and the reader still refuse it. Only a SUCCESS status returns
        // data; any other status is logged and yields null.
        if (IngenicoVariableResponseStatus.SUCCESS == responseStatus) {

            String retVariableId = RBA_API.GetParam(PARAMETER_ID.P29_RES_VARIABLE_ID);
            String retVariableData = RBA_API.GetParam(PARAMETER_ID.P29_RES_VARIABLE_DATA);

            // debug response data
            Object[] msgParam = new Object[] { retVariableId, variableId.name(), retVariableData };

            return retVariableData;

        }
        else {

            logger.error("[INGENICO] getVariable command failed: name={} responseStatus={}",
                    variableId.name(), responseStatus.name());
            return null;
        }
    }

    /**
     * Helper method, it wraps the setVariable command
     */
    private static void setVariable(final IngenicoRbaWrapper rbaWrapper, final VariableId variableId,
            final String data) {

        // setup parameters
        ArrayList<ParamData> paramGetVar = new ArrayList<ParamData>();
        // Three request parameters are set: response type "1", the variable code and the new
        // value. M28 then sends them to the reader.
        paramGetVar.add(new ParamData(PARAMETER_ID.P28_REQ_RESPONSE_TYPE, "1",
                ParamOperationType.SET));
        paramGetVar.add(new ParamData(PARAMETER_ID.P28_REQ_VARIABLE_ID, variableId.getCode(),
                ParamOperationType.SET));
        paramGetVar.add(new ParamData(PARAMETER_ID.P28_REQ_VARIABLE_DATA, data,
                ParamOperationType.SET));

        // execute command
        ERROR_ID errorId = ConnectionRetryHelper.INSTANCE.execute(rbaWrapper, MESSAGE_ID.M28_SET_VARIABLE, paramGetVar,
                null);

        // verify if command was successful
        if (errorId != ERROR_ID.RESULT_SUCCESS) {
            logger.error("[INGENICO] setVariable command failed: name={} data={} errorId={}",
                    variableId.name(), data, errorId.name());
            return;
        }

        // verify if response was successful
        IngenicoVariableResponseStatus responseStatus = IngenicoVariableResponseStatus
                .getStatusById(RBA_API.GetParam(PARAMETER_ID.P28_RES_STATUS));

        // A SUCCESS status ends silently; any other status is logged with the variable name and
        // data.
        if (IngenicoVariableResponseStatus.SUCCESS == responseStatus) {
            // debug response data
            Object[] msgParam = new Object[] { variableId.name(), data, responseStatus.name() };

        }
        else {
            logger.error("[INGENICO] setVariable command failed: name={} data={} responseStatus={}",
                    variableId.name(), data, responseStatus.name());
        }
    }

    /**
     * Set current language of the card reader
     * 
     *
     * @param rbaWrapper
     *            required for card reader communication
     * 
     * @param languageCode
     *            one of the supported language code
     * 
     */
    public static ECLLanguageCode setLanguage(final IngenicoRbaWrapper rbaWrapper, final ECLLanguageCode languageCode) {

        // UNSET or UNKNOWN skips the write and puts the reader back on its default language. The
        // returned code is the language actually in effect, not always the one requested.
        if (languageCode == ECLLanguageCode.UNSET || languageCode == ECLLanguageCode.UNKNOWN) {
            final String msg = "Language not specified or unknown: " + languageCode.name() + ". Reverting to card reader default";
            return resetCurrentLanguage(rbaWrapper);
        }

        // Only SPANISH and FRENCH have their own ids; any other code reaching here is sent as
        // English "1".
        String languageId = toLanguageId(languageCode);

        // If three attempts do not stick, the current language falls back to the reader default
        // and that default's code is returned instead.
        if (!applyCurrentLanguage(rbaWrapper, languageId)) {
            final String msg = "Failed to set current card reader language to " + languageId + ". " +
                    "Reverting to card reader default";
            logger.warn(msg);
            return resetCurrentLanguage(rbaWrapper);
        }

        return languageCode;
    }

    /**
     * Writes the id, then reads it back to confirm. A case-insensitive match returns true, a
     * mismatch counts one try, and after three mismatches false is returned. A null read-back also
     * returns true. Example: asking for "3" while the reader keeps reporting "1" writes three
     * times and returns false.
     */
    private static boolean applyCurrentLanguage(final IngenicoRbaWrapper rbaWrapper, final String languageId) {

        int numTries = 0;
        while (numTries < 3) {

            setVariable(rbaWrapper, VariableId.CURRENT_LANGUAGE, languageId);

            String currentLanguageId = getCurrentLanguage(rbaWrapper);
            if (currentLanguageId != null && languageId.compareToIgnoreCase(currentLanguageId) != 0) {
                numTries++;
            }
            else {
                final String msg = "Card reader current language set to " + languageId;
                return true;
            }
        }

        return false;
    }

    /**
     * Reset current language of the card reader to default. Used to revert
     * current language change after use.
     * 
     *
     * @param rbaWrapper
     *            required for card reader communication
     */
    public static ECLLanguageCode resetCurrentLanguage(final IngenicoRbaWrapper rbaWrapper) {
        // Copies the default language variable into the current language variable, then maps the
        // default id to a code; an id other than "1", "2" or "3" maps to UNSET.
        String languageId = getDefaultLanguage(rbaWrapper);
        setVariable(rbaWrapper, VariableId.CURRENT_LANGUAGE, languageId);
        return toLanguageCode(languageId);
    }

    /**
     * Set the runtime default language
     * 
     *
     * @param rbaWrapper
     *            required for card reader communication
     * 
     * @param languageCode
     *            one of the supported language codes
     */
    public static ECLLanguageCode setDefaultLanguage(final IngenicoRbaWrapper rbaWrapper, final ECLLanguageCode languageCode,
            final ECLCountryCode countryCode) {

        // Unlike setLanguage there is no retry. There is one write and one read-back, and a
        // mismatch falls back to the default for the country.
        if (languageCode == ECLLanguageCode.UNSET || languageCode == ECLLanguageCode.UNKNOWN) {
            final String msg = "Language not specified or unknown: " + languageCode.name() + ". " +
                    "Reverting the default to card reader configuration";
            return setDefaultLanguageForCountry(rbaWrapper, countryCode);
        }

        final String languageId = toLanguageId(languageCode);
        setVariable(rbaWrapper, VariableId.DEFAULT_LANGUAGE, languageId);
        String currentDefaultLanguageId = getDefaultLanguage(rbaWrapper);
        // A null read-back is not counted as a mismatch, so the requested code is then returned.
        if (currentDefaultLanguageId != null && languageId.compareToIgnoreCase(currentDefaultLanguageId) != 0) {
            final String msg = "Failed to set default card reader language to " + languageId + ". " +
                    "Reverting to card reader configuration default";
            logger.warn(msg);
            return setDefaultLanguageForCountry(rbaWrapper, countryCode);
        }

        final String msg = "Card reader runtime default language set to " + languageCode;
        return languageCode;
    }

    /**
     * Reset the runtime default language to the default associated for the
     * country
     * 
     *
     * @param rbaWrapper
     *            required for card reader communication
     * 
     * @param countryCode
     *            country whose fallback language is used
     */
    public static ECLLanguageCode setDefaultLanguageForCountry(final IngenicoRbaWrapper rbaWrapper, final ECLCountryCode countryCode) {

        // The fallback is looked up with UNSET as the requested language, so only the country
        // decides it. toLanguageId maps anything but Spanish or French to English, so the result
        // is always ENGLISH, SPANISH or FRENCH. The current language is reset afterwards so it
        // follows the new default.
        final ECLLanguageCode languageCode = ECLLanguageUtils.getFallbackLanguage(ECLLanguageCode.UNSET, countryCode).getLanguageCode();
        final String languageId = toLanguageId(languageCode);
        setVariable(rbaWrapper, VariableId.DEFAULT_LANGUAGE, languageId);
        resetCurrentLanguage(rbaWrapper);
        return toLanguageCode(languageId);
    }

    /**
     * Convert the card reader language id to corresponding language code
     * 
     *
     * @param languageId
     *            card reader language id
     */
    public static ECLLanguageCode toLanguageCode(final String languageId) {

        // Starts at UNSET, the result for blank or unrecognized ids. Example: "2" gives SPANISH,
        // "1" gives ENGLISH (its case runs on into the default's break), and "7" gives UNSET.
        ECLLanguageCode languageCode = ECLLanguageCode.UNSET;
        if (TextUtil.isNotBlank(languageId)) {
            switch (languageId) {
                case SPANISH_CODE:
                    languageCode = ECLLanguageCode.SPANISH;
                    break;
                case FRENCH_CODE:
                    languageCode = ECLLanguageCode.FRENCH;
                    break;
                case ENGLISH_CODE:
                    languageCode = ECLLanguageCode.ENGLISH;
                default:
                    break;
            }
        }

        return languageCode;
    }

    /**
     * Convert language code to corresponding language id for card reader
     * 
     *
     * @param languageCode
     *            one of the supported language codes
     */
    public static String toLanguageId(final ECLLanguageCode languageCode) {

        String languageId;
        // Every code other than SPANISH or FRENCH, UNSET and UNKNOWN included, maps to the English
        // id, so the result is always one of the three ids below.
        switch (languageCode) {
            case SPANISH:
                languageId = SPANISH_CODE;
                break;
            case FRENCH:
                languageId = FRENCH_CODE;
                break;
            default:
                languageId = ENGLISH_CODE;
                break;
        }

        return languageId;
    }

    /**
     * The reader id is mapped by toLanguageCode; an id other than "1", "2" or "3" gives UNSET.
     */
    public static ECLLanguageCode getCurrentLanguageCode(final IngenicoRbaWrapper rbaWrapper) {
        String languageId = getCurrentLanguage(rbaWrapper);
        return toLanguageCode(languageId);
    }

    public static ECLLanguageCode getDefaultLanguageCode(final IngenicoRbaWrapper rbaWrapper) {
        String languageId = getDefaultLanguage(rbaWrapper);
        return toLanguageCode(languageId);
    }

    public static ECLLanguageInformation getCurrentLanguageInformation(final IngenicoRbaWrapper rbaWrapper) {
        String languageId = getCurrentLanguage(rbaWrapper);
        ECLLanguageCode languageCode = toLanguageCode(languageId);
        // Only the language code and the raw reader id are known here, so the country is UNSET and
        // the last argument is null.
        return new ECLLanguageInformation(languageCode, ECLCountryCode.UNSET, languageId, null);
    }

    public static void showPrompt(final IngenicoRbaWrapper rbaWrapper, final String promptText) {
        // The prompt text goes into user variable 25 after a fixed marker and a space; clearPrompt
        // empties the same variable.
        String variableData = String.format("<?ivPROMPT399?> %s", promptText);
        setVariable(rbaWrapper, VariableId.USER_RUNTIME_25, variableData);
    }

    public static void clearPrompt(final IngenicoRbaWrapper rbaWrapper) {
        setVariable(rbaWrapper, VariableId.USER_RUNTIME_25, "");
    }

    /**
     * Variable id utility
     */
    private static enum VariableId {

        // @formatter:off
        USER_RUNTIME_25("25"),
        /**
         * Each code is the string sent as the reader's variable id in M28 and M29 requests.
         */
        BOTTOM_LINE_ON_LINE_DISPLAY("120"),
        SERVICE_CODE_ON_DEMAND("394"),
        ENCRYPTION_TYPE_CODE_ON_DEMAND("395"),
        PAN_ON_DEMAND("398"),
        ACCOUNT_NAME_ON_DEMAND("399"),
        EXPIRATION_DATE_ON_DEMAND("400"),
        PAN("401"),
        ACCOUNT_NAME("402"),
        EXPIRATION_DATE("403"),
        PAYMENT_TYPE("404"),
        TRACK1_DATA("406"),
        TRACK2_DATA("407"),
        DEFAULT_LANGUAGE("409"),
        CURRENT_LANGUAGE("410"),
        SERVICE_CODE("413"),
        ENCRYPTION_TYPE_CODE("414");
        // @formatter:on

        public static VariableId fromName(final String name) {
            // Enum.valueOf throws IllegalArgumentException when no constant has exactly this name.
            return Enum.valueOf(VariableId.class, name);
        }

        public static VariableId[] getAll() {
            return values().clone();
        }

        public String getCode() {
            return code;
        }

        private VariableId(final String code) {
            this.code = code;
        }

        private String code;
    }

    // language codes supported by Ingenico firmwares
    private static final String ENGLISH_CODE = "1";
    /**
     * Reader language ids; toLanguageId and toLanguageCode translate between these and
     * ECLLanguageCode.
     */
    private static final String SPANISH_CODE = "2";
    private static final String FRENCH_CODE = "3";

    private static final Logger logger = LoggerFactory.getLogger(IngenicoVariableCommands.class);

}
