/*
 * The channels a receipt can go out through, matching the processor's print, email, SMS and file
 * methods.
 */
package com.fenterio.commerce;

public enum ECLReceiptOutputType {
    PRINTER,
    EMAIL,
    SMS,
    FILE
}
