package com.fenterio.terminal.roam.util;

import com.fenterio.terminal.roam.IngenicoTrackEncryptionFormat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * CardTrackParser to parse the different tracks data and extract their fields
 */
public class CardTrackParser {

    // GROUP 1 = format code
    // GROUP 2 = account number (PAN)
    // GROUP 3 = cardholder name
    // GROUP 4 = expiry date
    // GROUP 5 = service code
    private static String TRACK1_PATTERN = "^%([A-Z])([0-9]{1,19})\\^([^\\^]{2,26})\\^([0-9]{4}|\\^)([0-9]{3}|\\^)([^\\?]+)\\?$";
    /**
     * Track 1 groups: 1 is the letter after '%', 2 is up to 19 digits, 3 is 2 to 26 characters
     * between carets, 4 is four digits or a caret, 5 is three digits or a caret.
     */
    private static int TRACK1_GROUP_FORMAT = 1;
    private static int TRACK1_GROUP_NAME = 3;
    private static int TRACK1_GROUP_ACCOUNT = 2;
    private static int TRACK1_GROUP_EXPIRY = 4;
    private static int TRACK1_GROUP_DISCRETIONARY = 5;

    // GROUP 1 = account number, GROUP 2 = expiry date, GROUP 3 = service code
    private static String TRACK2_PATTERN = "^;([0-9]{1,19})=([0-9]{4})([0-9]{3})(.*)\\?";
    /**
     * Track 2 groups: 1 is up to 19 digits after ';', 2 is the four digits after '=', 3 is the
     * next three digits.
     */
    private static int TRACK2_GROUP_ACCOUNT = 1;
    private static int TRACK2_GROUP_EXPIRY = 2;
    private static int TRACK2_GROUP_DISCRETIONARY = 3;

    private static Pattern TRACK1_MATCHER = Pattern.compile(TRACK1_PATTERN);
    private static Pattern TRACK2_MATCHER = Pattern.compile(TRACK2_PATTERN);

    /**
     * Extracts the account number (group 2) of a given track1
     *
     * @param track1
     * @return the field, or null if it is blank or track1 does not match
     */
    public static String extractTrack1Pan(String track1) {
        String pan = null;
        // matches() requires the whole string to fit the pattern. A null track1 throws
        // NullPointerException.
        Matcher matcher = matchTrack1(track1);
        if (matcher.matches()) {
            String accountNumber = matcher.group(TRACK1_GROUP_ACCOUNT).trim().isEmpty() ? null : matcher.group(TRACK1_GROUP_ACCOUNT);
            pan = accountNumber;
        }
        return pan;
    }

    /**
     * Splits on ':'. Without a colon, the whole string is returned.
     */
    public static String getFirstField(String track12Data) {
        String[] tagtlv = track12Data.split(":");
        return tagtlv[0];
    }

    /**
     * Needs at least two colon-separated fields; otherwise it throws
     * ArrayIndexOutOfBoundsException.
     */
    public static IngenicoTrackEncryptionFormat getEncryptionFormat(String track12Data) {
        String[] tagtlv = track12Data.split(":");
        return IngenicoTrackEncryptionFormat.getTrackEncryptionFormatById(tagtlv[1]);
    }

    /**
     * Needs at least four colon-separated fields. split drops trailing empty strings, so "a:b:c:"
     * has only three and throws.
     */
    public static String getFourthField(String track12Data) {
        String[] tagtlv = track12Data.split(":");
        return tagtlv[3];
    }

    /**
     * Split two field format T1/T2
     *
     * @param twoPartVal
     * @return
     */
    public static String[] splitSlashPair(String twoPartVal) {
        // The part after the slash goes to index 0 and the part before it to index 1. "A/B" gives
        // {"B", "A"}, "A" gives {"A", null} and "A/B/C" gives {null, "A"}. Blank parts stay null.
        String[] splitVal = {null, null};
        if (twoPartVal != null && !twoPartVal.trim().isEmpty()) {
            if (!twoPartVal.contains("/")) {
                splitVal[0] = twoPartVal.trim();
            } else {
                String[] splitValTemp = twoPartVal.trim().split("/");
                if (splitValTemp != null && splitValTemp.length > 0) {
                    if (!splitValTemp[0].trim().isEmpty())
                        splitVal[1] = splitValTemp[0].trim();

                    if (splitValTemp.length == 2)
                        if (!splitValTemp[1].trim().isEmpty())
                            splitVal[0] = splitValTemp[1].trim();
                }
            }
        }
        return splitVal;
    }

    /**
     * Resolves the service code from track 2, falling back to track 1
     *
     * @param track1
     * @param track2
     * @return
     */
    public static String resolvePan(String track1, String track2) {
        String pan = null;

        //check track 2 first
        if (EncryptedTrackChecker.isNotEmpty(track2)) {
            Matcher track2Match = matchTrack2(track2.trim());
            if (track2Match.matches()) {
                pan = track2Match.group(TRACK2_GROUP_DISCRETIONARY);
            }
        }

        //check track 1
        if (!EncryptedTrackChecker.isNotEmpty(pan)) {
            if (EncryptedTrackChecker.isNotEmpty(track1)) {
                Matcher track1Match = matchTrack1(track1.trim());
                if (track1Match.matches()) {
                    pan = track1Match.group(TRACK1_GROUP_DISCRETIONARY);
                }
            }
        }

        // Anything EncryptedTrackChecker.isNotEmpty rejects comes back as null.
        return !EncryptedTrackChecker.isNotEmpty(pan) ? null : pan;
    }

    /**
     * A null pan returns false.
     */
    public static boolean hasTwoOrSixPrefix(String pan) {
        return pan != null && (pan.startsWith("2") || pan.startsWith("6"));
    }

    private static Matcher matchTrack1(String track1) {
        return TRACK1_MATCHER.matcher(track1);
    }

    private static Matcher matchTrack2(String track2) {
        return TRACK2_MATCHER.matcher(track2);
    }
}
