package com.fenterio.commerce;

/**
 * Whether a card pays by credit or debit.
 */
public enum ECLCardType {
    CREDIT,
    DEBIT,
    UNKNOWN
}
