/*
 * Pairs one ECLCheckScanResultCode with a free-text message; both fields are public and can be
 * changed after construction.
 */
package com.fenterio.commerce.datatype.checkreader;

public class ECLCheckScanResult {
    public ECLCheckScanResultCode code;
    public String message;

    public ECLCheckScanResult(ECLCheckScanResultCode code, String message) {
        this.code = code;
        this.message = message;
    }
}
