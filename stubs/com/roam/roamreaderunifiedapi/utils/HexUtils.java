/* Stand-in for the mobile card reader SDK (com.roam.roamreaderunifiedapi), which no registry serves: only the members the wrapper calls. */
package com.roam.roamreaderunifiedapi.utils;

/** Hex conversions. */
public class HexUtils {

    /** Each character as two upper-case hex digits of its code: "00" gives "3030". */
    public static String convertASCII2HexaDecimal(String ascii) {
        if (ascii == null) {
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (char c : ascii.toCharArray()) {
            hex.append(String.format("%02X", (int) c));
        }
        return hex.toString();
    }
}
