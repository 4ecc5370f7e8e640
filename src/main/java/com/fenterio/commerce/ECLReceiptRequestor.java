/*
 * Names who a current-transaction receipt is made for.
 */
package com.fenterio.commerce;

public enum ECLReceiptRequestor {
    CUSTOMER,
    MERCHANT
}
