/*
 * Lists two reasons for requesting a signature: a device capture error, or device capture not
 * being supported.
 */
package com.fenterio.terminal.ingenico;

public enum IngenicoSignatureRequestReason {
    CVM_REQUIRED_DEVICE_CAPTURE_ERROR,
    CVM_REQUIRED_DEVICE_CAPTURE_NOT_SUPPORTED
}
