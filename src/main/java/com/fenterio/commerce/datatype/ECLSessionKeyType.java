/*
 * Names two session key kinds, MAC and PIN, as plain constants.
 */
package com.fenterio.commerce.datatype;

public enum ECLSessionKeyType {
    CANADA_MAC,
    CANADA_PIN
    ;
}
