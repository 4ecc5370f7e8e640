package com.fenterio.commerce;

/**
 * An encrypted PIN block from a card reader, with the key serial number it was encrypted under.
 */
public class ECLCardReaderPin {

    private final ECLEncryptionMethod encryptionMethod;
    private final String ksn;
    private final String pin;

    public ECLCardReaderPin(ECLEncryptionMethod encryptionMethod, String ksn, String pin) {
        this.encryptionMethod = encryptionMethod;
        this.ksn = ksn;
        this.pin = pin;
    }

    public String getKsn() {
        return ksn;
    }

    public String getPin() {
        return pin;
    }
}
