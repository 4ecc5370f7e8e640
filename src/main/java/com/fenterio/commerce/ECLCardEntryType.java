package com.fenterio.commerce;

/**
 * How the card data was entered.
 */
public enum ECLCardEntryType {
    SWIPE,
    MSD_PROXIMITY,
    EMV_CONTACT,
    EMV_PROXIMITY,
    MANUALLY_ENTERED,
    MOBILE,
    TOKEN,
    UNKNOWN,
    UNSET
}
