/*
 * Pairs a signature data string with its RuaSignatureCaptureDataFormat, both fixed at construction
 * and exposed through getters; the class does not check that the data fits the format.
 */
package com.fenterio.terminal.roam.dto;

import com.fenterio.terminal.roam.RuaSignatureCaptureDataFormat;

public class RuaSignatureCaptureResponse {
    private RuaSignatureCaptureDataFormat dataFormat = null;
    private String signatureData = null;

    public RuaSignatureCaptureResponse(RuaSignatureCaptureDataFormat dataFormat, String signatureData) {
        this.dataFormat = dataFormat;
        this.signatureData = signatureData;
    }

    public RuaSignatureCaptureDataFormat getDataFormat() {
        return this.dataFormat;
    }

    public String getSignatureData() {
        return this.signatureData;
    }
}
