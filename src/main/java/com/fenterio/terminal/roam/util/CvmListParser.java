/*
 * Turns hex strings of cardholder verification method data into typed values. parseValidationRules
 * reads the input as consecutive two-byte method/rule pairs and builds one condition per pair.
 * parseValidationResult reads exactly three bytes as method, rule and result. Both take the
 * failure action from the same bit of the method byte, and both use HexDataUtil for the
 * conversions.
 */
package com.fenterio.terminal.roam.util;

import com.fenterio.terminal.roam.CardholderValidationCondition;
import com.fenterio.terminal.roam.CardholderValidationFailureAction;
import com.fenterio.terminal.roam.CardholderValidationMethod;
import com.fenterio.terminal.roam.CardholderValidationOutcome;
import com.fenterio.terminal.roam.CardholderValidationResult;
import com.fenterio.terminal.roam.CardholderValidationRule;

import java.util.ArrayList;
import java.util.List;

public class CvmListParser {

    public static List<CardholderValidationCondition> parseValidationRules(String cvmListHex) {
        List<CardholderValidationCondition> cvRules = new ArrayList<>();

        // A null string yields no bytes, so the method returns an empty list rather than failing.
        byte[] cvmListBytes = cvmListHex != null? HexDataUtil.hexStringToByteArray(cvmListHex) : null;

        if (cvmListBytes != null && cvmListBytes.length > 1) {

            // Stepping by two while i < length - 1 pairs bytes 0-1, 2-3 and so on; a trailing odd
            // byte has no partner and is skipped, so five bytes give two conditions.
            for (int i = 0; i < cvmListBytes.length - 1; i = i + 2) {

                // Read two bytes
                byte cvMethodByte = cvmListBytes[i];
                byte cvRuleByte = cvmListBytes[i + 1];

                // Extract meaning of bytes
                CardholderValidationMethod cvMethod = CardholderValidationMethod.getCardholderValidationMethodByByte(cvMethodByte);
                CardholderValidationRule cvRule = CardholderValidationRule.getCardholderValidationRuleByByte(cvRuleByte);
                // The byte is masked to 0-255, written as hex, and padded to eight binary digits,
                // and then character 1, the bit worth 0x40, is taken. For example, 0x42 gives
                // "01000010" and so 1, while 0x02 gives "00000010" and so 0.
                CardholderValidationFailureAction failBit = CardholderValidationFailureAction.getCardholderValidationMethodByBitValue(Integer.parseInt(HexDataUtil.hexStringToBinaryString(Integer.toHexString(cvMethodByte & 0xFF),8).substring(1, 2)));

                cvRules.add(new CardholderValidationCondition(cvMethod, cvRule, failBit));

            }
        }

        return cvRules;
    }

    public static CardholderValidationOutcome parseValidationResult(String cvmListHex) {
        byte[] cvmListBytes = cvmListHex != null? HexDataUtil.hexStringToByteArray(cvmListHex) : null;

        // A null string, or any length other than three bytes, falls through to return null, so
        // callers must check for null.
        if (cvmListBytes != null && cvmListBytes.length == 3) {

            // Read 3 bytes
            byte cvMethodByte = cvmListBytes[0];
            byte cvRuleByte = cvmListBytes[1];
            byte cvResultByte = cvmListBytes[2];

            // Extract meaning of bytes
            CardholderValidationMethod cvMethod =
                    CardholderValidationMethod.getCardholderValidationMethodByByte(cvMethodByte);

            CardholderValidationRule cvRule =
                    CardholderValidationRule.getCardholderValidationRuleByByte(cvRuleByte);

            CardholderValidationResult cvResult =
                    CardholderValidationResult.getCardholderValidationResultByByte(cvResultByte);

            CardholderValidationFailureAction failAction = CardholderValidationFailureAction
                    .getCardholderValidationMethodByBitValue(Integer.parseInt(HexDataUtil.hexStringToBinaryString(Integer.toHexString(cvMethodByte & 0xFF),8).substring(1, 2)));

            return new CardholderValidationOutcome(cvMethod, cvRule, failAction, cvResult);

        }

        return null;
    }

}
