/*
 * Tender kinds returned by tenders, by outcomes and by the processor's supported-tender sets.
 */
package com.fenterio.commerce;

public enum ECLTenderType {
    CARD,
    CASH,
    ELECTRONICCHECK,
    UNKNOWN
}
