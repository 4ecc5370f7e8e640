package com.fenterio.commerce;

/**
 * Texts a receipt listener may be asked to localize
 */
public enum ECLReceiptTextIdentifier {
}
