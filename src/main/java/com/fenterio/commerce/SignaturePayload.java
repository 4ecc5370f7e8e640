/*
 * Captures a signature's compressed data, requested with a limit of 100, and a text name for its
 * format. Both are fixed at construction.
 */
package com.fenterio.commerce;

class SignaturePayload {
    private final static int MAX_COMPRESSED_LENGTH = 100;

    private String compressedSignature;
    private String format;

    public SignaturePayload(ECLSignatureData sigData) {
        compressedSignature = sigData.getCompressedSignatureData(MAX_COMPRESSED_LENGTH);
        format = formatName(sigData.getFormat());
    }

    public String getCompressedSignature() {
        return compressedSignature;
    }

    public String getFormat() {
        return format;
    }

    private String formatName(ECLSignatureData.Format sigDataFormat) {
        switch(sigDataFormat) {
            case JPG: return "JPG";
            case SIG_BIN_2: return "SIG_BIN_2";
        }

        // Any format other than JPG or SIG_BIN_2 is named "?". A null format throws
        // NullPointerException in the switch.
        return "?";
    }
}
