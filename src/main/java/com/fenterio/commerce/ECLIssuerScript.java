package com.fenterio.commerce;

/**
 * The issuer scripts the card issuer sent with an EMV authorization, as the gateway passes them
 * on: BER-TLV in hex, holding templates 71 and/or 72.
 */
public class ECLIssuerScript {
    private final String tlvData;

    public ECLIssuerScript(String tlvData) {
        this.tlvData = tlvData;
    }

    String getTlvData() {
        return tlvData;
    }
}
