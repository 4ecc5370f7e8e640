package com.fenterio.commerce;

/**
 * The account a debit card pays from.
 */
public enum ECLAccountType {
    CHECKING,
    SAVINGS,
    UNKNOWN,
    UNSET
}
