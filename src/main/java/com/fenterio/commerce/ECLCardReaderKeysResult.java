package com.fenterio.commerce;

/**
 * The result of loading EMV public keys into a card reader: the date of the keys now loaded.
 */
public class ECLCardReaderKeysResult {

    private final String updatedDate;

    public ECLCardReaderKeysResult(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }
}
