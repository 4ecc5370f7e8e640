package com.fenterio.terminal.roam;

/**
 * The reason behind a signature request.
 */
public enum RuaSignatureRequestReason {

    /**
     * This flag is used if there was an error that occurred when trying to capture the signature.
     */
    CVM_REQUIRED_DEVICE_CAPTURE_ERROR,

    /**
     * This flag is used if the device does not support signature capture.
     */
    CVM_REQUIRED_DEVICE_CAPTURE_NOT_SUPPORTED;
}
