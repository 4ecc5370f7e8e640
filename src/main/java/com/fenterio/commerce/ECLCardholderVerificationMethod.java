package com.fenterio.commerce;

/**
 * How the cardholder was verified.
 */
public enum ECLCardholderVerificationMethod {
    UNKNOWN,
    PIN,
    SIGNATURE,
    FAILED,
    PIN_AND_SIGNATURE,
    NO_CVM_REQUIRED
}
