/* Stand-in for the mobile card reader SDK (com.roam.roamreaderunifiedapi), which no registry serves: only the members the wrapper calls. */
package com.roam.roamreaderunifiedapi.utils;

/** Reads EMV tag values. */
public class EMVTagHelper {

    /** What the card's cryptogram asks for (tag 9F27). */
    public enum CryptogramInformationData {
        AAC, TC, ARQC, RFU, INVALID
    }

    /** The top two bits of the one-byte hex value: 00 AAC, 40 TC, 80 ARQC, C0 RFU; anything else INVALID. */
    public static CryptogramInformationData getCryptogramInformationDataEnum(String hex) {
        if (hex == null || !hex.matches("[0-9A-Fa-f]{2}")) {
            return CryptogramInformationData.INVALID;
        }
        switch (Integer.parseInt(hex, 16) & 0xC0) {
            case 0x00: return CryptogramInformationData.AAC;
            case 0x40: return CryptogramInformationData.TC;
            case 0x80: return CryptogramInformationData.ARQC;
            default: return CryptogramInformationData.RFU;
        }
    }
}
