/*
 * Decodes the cardholder verification method from a six-bit code. Hex and byte inputs become an
 * eight-character binary string whose top two bits are dropped, and the remaining six characters
 * are looked up in a map built from every constant's id. Codes with no constant come back as
 * UNKNOWN.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.util.HexDataUtil;

import java.math.BigInteger;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Methods used to verify the cardholder identity, identified by a 6-bit field.
 */
public enum CardholderValidationMethod {
    UNKNOWN(""),
    FAIL_CVM_PROCESSING(                                     "000000"),
    PLAINTEXT_PIN_VERIFICATION_BY_ICC(                       "000001"),
    ENCIPHERED_PIN_VERIFICATION_ONLINE(                      "000010"),
    PLAINTEXT_PIN_VERIFICATION_BY_ICC_AND_SIGNATURE(         "000011"),
    ENCIPHERED_PIN_VERIFICATION_BY_ICC(                      "000100"),
    ENCIPHERED_PIN_VERIFICATION_BY_ICC_AND_SIGNATURE(        "000101"),
    SIGNATURE(                                               "011110"),
    NO_CVM_REQUIRED(                                         "011111"),
    NO_CVM_PERFORMED(                                        "111111");

    private static final Map<String, CardholderValidationMethod> idToMethod = new HashMap<String, CardholderValidationMethod>();

    static {
        for (CardholderValidationMethod method: EnumSet.allOf(CardholderValidationMethod.class)) {
            idToMethod.put(method.getId(), method);
        }
    }
    
    private String id = null;
    private CardholderValidationMethod(String id) {
        this.id = id;
    }    

    /**
     * @return the binary string id this validation method is looked up by.
     */
    public String getId() {
        return this.id;
    }
    
    /**
     * Needs an exact six-character match such as "011110"; anything else, null included, returns
     * UNKNOWN, while the empty string reaches UNKNOWN through its own map entry.
     */
    public static CardholderValidationMethod getCardholderValidationMethodByBinaryString(String binaryString) {
        if (idToMethod.containsKey(binaryString)) {
            return idToMethod.get(binaryString);
        } else {
            return UNKNOWN;
        }
    }
    
    public static CardholderValidationMethod getCardholderValidationMethodByHexString(String hexString) {
        // Pad the value to eight bits and keep the low six bits, which hold the method.
        String binaryString = String.format("%8s", new BigInteger(hexString, 16).toString(2)).replace(' ', '0');
        // Example: "1E" is 11110 in binary, padded to 00011110, leaving 011110 for SIGNATURE; "5F"
        // gives 01011111 and then 011111, NO_CVM_REQUIRED. Padding does not shorten hex longer
        // than two digits, and invalid hex makes BigInteger throw NumberFormatException.
        return getCardholderValidationMethodByBinaryString(binaryString.substring(2, 8));
    }
    
    public static CardholderValidationMethod getCardholderValidationMethodByByte(byte mByte) {
        return getCardholderValidationMethodByHexString(HexDataUtil.byteArrayToHexString(new byte[]{mByte}));
    }
}
