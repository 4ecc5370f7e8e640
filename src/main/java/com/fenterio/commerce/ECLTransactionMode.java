package com.fenterio.commerce;

/**
 * How a chip card transaction was read.
 */
public enum ECLTransactionMode {
    ICC_MODE,
    ICC_FALLBACK_TO_SWIPE_MODE
}
