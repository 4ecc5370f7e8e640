package com.fenterio.commerce;

/**
 * A MAC value calculated by a card reader, with the scheme it was calculated under.
 */
public class ECLMacValueData {

    public enum MacType {
        CANADA
    }

    private final MacType macType;
    private final ECCSensitiveData macValue;

    public ECLMacValueData(MacType macType, ECCSensitiveData macValue) {
        this.macType = macType;
        this.macValue = macValue;
    }

    public ECCSensitiveData getMacValue() {
        return macValue;
    }
}
