package com.fenterio.terminal.ingenico.util;

import com.fenterio.terminal.ingenico.IngenicoTrackEncryptionFormat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrackDataParser {

    /**
     * Track 1 layout, in group order: '%' sentinel, one-letter format code, 1-19 digit account,
     * '^', 2-26 character name, '^', four-digit expiry or '^', three-digit service code or '^',
     * then data up to the '?' sentinel.
     */
    private static String TRACK_PATTERN_TEXT = "^%([A-Z])([0-9]{1,19})\\^([^\\^]{2,26})\\^([0-9]{4}|\\^)([0-9]{3}|\\^)([^\\?]+)\\?$";
    private static int FORMAT_GROUP = 1;
    private static int ACCOUNT_GROUP = 2;
    private static int NAME_GROUP = 3;

    private static Pattern TRACK_PATTERN = Pattern.compile(TRACK_PATTERN_TEXT);

    private static Matcher createMatcher (String cardData) {
        return TRACK_PATTERN.matcher(cardData);
    }

    /**
     * Returns null when the data does not match or the name is blank. A matched name is returned
     * untrimmed. A null argument makes the matcher throw NullPointerException.
     */
    public static String extractName(String decryptedSensitiveData) {
        String name = null;
        Matcher matcher = createMatcher(decryptedSensitiveData);
        if (matcher.matches()) {
            name = matcher.group(NAME_GROUP);
            if (name != null && name.trim().isEmpty()) {
                name = null;
            }
        }
        return name;
    }

    public static String getKeyId(String sensitiveData) {
        // Returns the whole string when it has no colon.
        String [] sensitiveDataParts = sensitiveData.split(":");
        return sensitiveDataParts[0];
    }

    /**
     * Needs at least two colon-separated fields; otherwise indexing throws
     * ArrayIndexOutOfBoundsException.
     */
    public static IngenicoTrackEncryptionFormat getTrackEncryptionFormat(String sensitiveData) {
        String [] sensitiveDataParts = sensitiveData.split(":");
        return IngenicoTrackEncryptionFormat.getTrackEncryptionFormatById(sensitiveDataParts[1]);
    }

    public static String getFourthField(String sensitiveData) {
        if((sensitiveData == null) || (sensitiveData.isEmpty())){
            return "";
        }
        // split drops trailing empty fields, so "a:b:c:" also gives "".
        String [] sensitiveDataParts = sensitiveData.split(":");
        return sensitiveDataParts.length < 4 ? "" : sensitiveDataParts[3];
    }


    /**
     * Extracts data contained around a slash.
     * @param data data containing a slash.
     * @return A 2 length array with the data before the slash at index 1 and the data after the slash at index 0.
     *      If the data does not contain a slash at index 0 is filled.
     *
     */
    public static String[] parseSlashPair(String data) {
        String[] result = new String[2];
        if (data == null || data.trim().isEmpty()) {
            return result;
        }

        if (!data.contains("/")) {
            result[0] = data.trim();
        } else {
            // Usando Split obtemos um array, onde cada elemento é um pedaço da String sem a delimitação informada.
            // Ex: String truewhizz = “true/whizz”, com split(“/”), vai gerar um array de 2 posições: true na posição
            // 0 e “whizz” na posição 1.
            String[] nameBuffer = data.trim().split("/");

            // "SMITH/JOHN" gives [JOHN, SMITH] and "/JOHN" gives [JOHN, null]. "SMITH/" gives
            // [null, SMITH], because split drops the trailing empty part. With more than one slash
            // only index 1 is set. Blank parts stay null.
            if (nameBuffer != null && nameBuffer.length > 0) {
                if (!nameBuffer[0].trim().isEmpty()) {
                    result[1] = nameBuffer[0].trim();
                }

                if (nameBuffer.length == 2 && !nameBuffer[1].trim().isEmpty()) {
                    result[0] = nameBuffer[1].trim();
                }

            }
        }

        return result;

    }


    /**
     * Null gives false.
     */
    public static boolean isTwoOrSixPrefix(String refNo) {
        return refNo != null && (refNo.startsWith("2") || refNo.startsWith("6"));
    }
}
