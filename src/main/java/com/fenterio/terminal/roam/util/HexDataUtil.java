/*
 * Converts between byte arrays, hex strings, text and binary strings; CvmListParser and RuaTlvData
 * use it to decode hex-encoded data.
 */
package com.fenterio.terminal.roam.util;

import java.math.BigInteger;

public class HexDataUtil {

    public static String byteArrayToHexString(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : bytes) {
            // The mask gives 0-255, so each byte becomes exactly two lowercase digits, and -1
            // becomes "ff".
            stringBuilder.append(String.format("%02x", b & 0xFF));
        }
        return stringBuilder.toString();
    }

    public static byte[] hexStringToByteArray(String hexString) {
        int len = hexString.length();

        // Two hex digits make one byte, so the input must have an even length; with an odd length,
        // charAt(i + 1) reads past the end and throws.
        byte[] byteArray = new byte[len / 2];

        for (int i = 0; i < len; i = i + 2) {
            // Combine each pair of hex digits into one byte
            byteArray[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i + 1), 16));
        }
        return byteArray;
    }

    public static String hexStringToString(String hexString) {
        if (hexString != null) {
            byte[] byteArray = hexStringToByteArray(hexString);
            // Decodes with the platform default charset, unlike RuaTlvData, which uses
            // EncryptedTrackChecker.CHARSET.
            return new String(byteArray);
        }

        return null;
    }

    public static String hexStringToBinaryString(String hexString, int finalByteLength) {
        BigInteger asInteger = new BigInteger(hexString, 16);
        String asstring = asInteger.toString(2);

        String formatter = "%"+finalByteLength+"s";
        // Pads on the left with zeros: for width 8, "5" gives "101" and then "00000101". A longer
        // value is not cut.
        asstring = String.format(formatter, asstring).replace(' ', '0'); // Padding left with zeroes

        return asstring;

    }

    public static void main(String[] args) {
         String cardData = "3B343736313733000000000000303031303D31383132323031000000000000000000003F";
        hexStringToString(cardData);
    }
}
