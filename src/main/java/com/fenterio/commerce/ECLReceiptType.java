/*
 * Whether a receipt is for a current or a historical transaction, as getType reports.
 */
package com.fenterio.commerce;

public enum ECLReceiptType {
    TRANSACTION,
    HISTORICAL
}
