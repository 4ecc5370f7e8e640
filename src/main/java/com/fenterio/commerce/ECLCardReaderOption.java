package com.fenterio.commerce;

/**
 * Optional capabilities a card reader reports.
 */
public enum ECLCardReaderOption {
    SIGNATURE,
    GRATUITY
}
