/*
 * Turns hex-encoded cardholder verification data into typed records. The hex text is first
 * converted to bytes, and each method byte, rule byte and result byte is mapped through its enum's
 * lookup method. The same method byte also gives a failure action, taken from one bit of its
 * binary form. parseCvmList reads the bytes as a run of method/rule pairs. parseCvmResult expects
 * exactly one method/rule/result triple.
 */
package com.fenterio.terminal.ingenico.util;

import com.fenterio.terminal.ingenico.CardholderValidation;
import com.fenterio.terminal.ingenico.CardholderValidationFailureAction;
import com.fenterio.terminal.ingenico.CardholderValidationMethod;
import com.fenterio.terminal.ingenico.CardholderValidationResult;
import com.fenterio.terminal.ingenico.CardholderValidationRecord;
import com.fenterio.terminal.ingenico.CardholderValidationRule;

import java.util.ArrayList;
import java.util.List;

public class CardholderValidationParser {

    /**
     * Parses the supported CVMs and turns them into CardholderValidationRecord objects.
     * @param decodedCvmData Hex String of the CVM list
     * @return List of CVMs
     */
    public static List<CardholderValidationRecord> parseCvmList(String decodedCvmData) {
       List<CardholderValidationRecord> cardholderValidationRecords = new ArrayList<>();
       byte[] value = null;
       if (decodedCvmData != null) {
           value = HexDataUtil.hexStringToByteArray(decodedCvmData);
       }
       // A null input or fewer than two bytes gives an empty list, never null. The loop bound
       // length-1 reads whole pairs only, so with 5 bytes it reads pairs (0,1) and (2,3), and byte
       // 4 is ignored.
       if ((value != null) && (value.length > 1)) {
            for (int i=0;i<value.length-1;i=i+2) {
                byte cvmMethodByte = value[i];
                byte cvmRuleByte = value[i+1];
                CardholderValidationMethod validationMethod = CardholderValidationMethod.getCardholderValidationMethodByByte(cvmMethodByte);
                CardholderValidationRule validationRule = CardholderValidationRule.getCardholderValidationRuleByByte(cvmRuleByte);
                // The & 0xFF keeps the byte unsigned before it becomes hex. For example, byte 0xC1
                // (-63) gives "c1" rather than "ffffffc1". The second character of the 8-place
                // binary string is parsed as 0 or 1 and looked up as the failure action.
                CardholderValidationFailureAction validationFailuieAction =
                        CardholderValidationFailureAction.getCardholderValidationMethodByBitValue(Integer.parseInt(
                                HexDataUtil.hexStringToBinaryString(Integer.toHexString(cvmMethodByte & 0xFF),8).substring(
                                        1,2))
                        );

                CardholderValidationRecord cardholderValidationRecord =
                        new CardholderValidationRecord(validationMethod,validationRule,validationFailuieAction);
                cardholderValidationRecords.add(cardholderValidationRecord);
            }
        }

        return cardholderValidationRecords;
    }

    /**
     * Parses the CVM result and turns it in to a CardholderValidation object.
     * @param decodedCvmResultData Hex String of the CVM result
     * @return CardholderValidation, or null if the data is not three bytes long
     */
    public static CardholderValidation parseCvmResult(String decodedCvmResultData) {
        CardholderValidation cardholderValidation = null;
        byte[] value = null;
        if (decodedCvmResultData != null) {
            value = HexDataUtil.hexStringToByteArray(decodedCvmResultData);
        }
        // Any length other than three bytes, or a null input, leaves the result null. Byte 0 is
        // the method, byte 1 the rule and byte 2 the outcome.
        if ((value != null) && (value.length == 3)) {
                byte cvmMethodByte = value[0];
                byte cvmRuleByte = value[1];
                byte cvmResultByte = value[2];
                CardholderValidationMethod validationMethod = CardholderValidationMethod.getCardholderValidationMethodByByte(cvmMethodByte);
                CardholderValidationRule validationRule = CardholderValidationRule.getCardholderValidationRuleByByte(cvmRuleByte);
            CardholderValidationResult validationResult = CardholderValidationResult.getCardholderValidationResultByByte(cvmResultByte);
            CardholderValidationFailureAction validationFailuieAction =
                        CardholderValidationFailureAction.getCardholderValidationMethodByBitValue(Integer.parseInt(
                                HexDataUtil.hexStringToBinaryString(Integer.toHexString(cvmMethodByte & 0xFF),8).substring(
                                        1,2))
                        );


                // The failure action is derived from the method byte exactly as in parseCvmList,
                // so both parsers agree for the same byte.
                cardholderValidation = new CardholderValidation(validationMethod,validationRule, validationFailuieAction, validationResult);
            }
        return cardholderValidation;
    }
}
