package com.fenterio.terminal.roam;

/**
 * This is a mark up class to used while the Roam pin pad is being used.
 */
public class RuaPinData {

    // Encryption method used for the pin data.
    private RuaPinEntryEncryptionMethod encryptionMethod = null;

    // The KSN required for use when used with the dukpt method.
    private String ksn = null;

    // The pin data.
    private String pinData = null;

    /**
     * Plain holder with no checks between fields. All three start as null, and ksn may stay null
     * whatever method is set.
     */
    public RuaPinEntryEncryptionMethod getEncryptionMethod() {
        return encryptionMethod;
    }

    public void setEncryptionMethod(RuaPinEntryEncryptionMethod encryptionMethod) {
        this.encryptionMethod = encryptionMethod;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public String getPinData() {
        return pinData;
    }

    public void setPinData(String pinData) {
        this.pinData = pinData;
    }
}
