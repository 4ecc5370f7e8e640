package com.fenterio.commerce;

/**
 * Whether a signature has to be verified by the merchant.
 */
public enum ECLSignatureVerificationRequirement {
    NOT_REQUIRED
}
