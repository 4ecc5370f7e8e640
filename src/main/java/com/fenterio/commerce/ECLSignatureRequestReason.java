package com.fenterio.commerce;

/**
 * Why a signature is asked for after a card transaction.
 */
public enum ECLSignatureRequestReason {
    UNKNOWN,
    CVM_REQUIRED_DEVICE_CAPTURE_ERROR,
    CVM_REQUIRED_DEVICE_CAPTURE_NOT_SUPPORTED,
    DEVICE_CAPTURE_DATA_FORMAT_NOT_SUPPORTED
}
