package com.fenterio.commerce;

/**
 * Where a search result property is available
 */
public enum ECLPropertyAvailability {
    NEVER,
    SEARCH,
    TRANSACTION_IDENTIFIER_SEARCH
}
