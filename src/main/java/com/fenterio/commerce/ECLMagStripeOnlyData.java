package com.fenterio.commerce;

/**
 * Card data read from a magnetic stripe (or its contactless equivalent) outside a transaction.
 * Readers hand over an ECLMagStripeCardData, which carries the fields.
 */
public class ECLMagStripeOnlyData {
}
