package com.fenterio.commerce;

/**
 * What a card reader update installs: firmware, the payment configuration, or both.
 */
public enum ECLCommerceCardReaderUpdateType {
    FIRMWARE,
    FENTERIO,
    BOTH
}
