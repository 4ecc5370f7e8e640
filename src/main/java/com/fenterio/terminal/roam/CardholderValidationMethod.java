/*
 * Decodes a byte into one of the listed method constants, keyed by six-character binary strings in
 * byId. The byte becomes a hex string through HexDataUtil, then a zero-padded eight-bit binary
 * string, and its low six bits are looked up, with UNKNOWN for codes not listed.
 */
package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.util.HexDataUtil;

import java.math.BigInteger;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum CardholderValidationMethod {
    UNKNOWN (""),
    FAIL_CVM_PROCESSING ("000000"),
    PLAINTEXT_PIN_VERIFICATION_BY_ICC ("000001"),
    ENCIPHERED_PIN_VERIFICATION_ONLINE ("000010"),
    PLAINTEXT_PIN_VERIFICATION_BY_ICC_AND_SIGNATURE ("000011"),
    ENCIPHERED_PIN_VERIFICATION_BY_ICC ("000100"),
    ENCIPHERED_PIN_VERIFICATION_BY_ICC_AND_SIGNATURE ("000101"),
    SIGNATURE ("011110"),
    NO_CVM_REQUIRED ("011111"),
    NO_CVM_PERFORMED ("111111");

    private String id = null;
    private static final Map<String, CardholderValidationMethod> byId = new HashMap<String, CardholderValidationMethod>();
    static {
        for (CardholderValidationMethod e: EnumSet.allOf(CardholderValidationMethod.class)) {
            byId.put(e.getId(), e);
        }
    }
    /**
     * <Private Constructor>
     * @param id
     */
    CardholderValidationMethod (String id) {
        this.id = id ;
    }

    public String getId() {
        return id;
    }

    /**
     * Requires an exact six-character match; "11110" without its leading zero returns UNKNOWN.
     */
    public static CardholderValidationMethod getCardholderValidationMethodByBinaryString (String binaryString) {
        if (byId.containsKey(binaryString)) {
            return byId.get(binaryString);
        }

        return UNKNOWN;
    }

    /**
     * For example, "1E" is 30, binary "11110", padded to "00011110", and keeps "011110", giving
     * SIGNATURE. "42" gives "01000010", keeps "000010" and returns
     * ENCIPHERED_PIN_VERIFICATION_ONLINE, because the top two bits are ignored. Text that is not
     * hex throws NumberFormatException. A value above FF yields more than eight digits, which are
     * not padded, so characters 2 to 8 are taken from the longer string.
     */
    public static CardholderValidationMethod getCardholderValidationMethodByHexString (String hexString) {
        BigInteger val = new BigInteger(hexString, 16);
        String binaryString = val.toString(2);
        binaryString = String.format("%8s", binaryString).replace(' ', '0');
        // Drop the two highest bits; the lower six bits remain.
        binaryString = binaryString.substring(2, 8);

        return getCardholderValidationMethodByBinaryString(binaryString);
    }

    public static CardholderValidationMethod getCardholderValidationMethodByByte (byte hexByte) {
        return getCardholderValidationMethodByHexString(HexDataUtil.byteArrayToHexString(new byte[]{hexByte}));
    }
}
