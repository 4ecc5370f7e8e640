package com.fenterio.commerce;

/**
 * The response code the gateway gave a card transaction (for example AA for approved)
 */
public class ECLResponseCode {
    /** No response code. */
    public static final ECLResponseCode UNKNOWN = new ECLResponseCode(null);

    private final String code;

    public ECLResponseCode(String code) {
        this.code = code;
    }

    /**
     * @return the code as the gateway sent it; null for UNKNOWN
     */
    public String getCode() {
        return code;
    }
}
