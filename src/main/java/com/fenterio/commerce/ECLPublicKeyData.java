/*
 * Fields are written only through package-private setters, so code outside the package can read a
 * key but not build or change one. Every field stays null until its setter runs. The setter names
 * differ from the field and getter names, so match them by the field each one assigns rather than
 * by spelling.
 */
package com.fenterio.commerce;

/**
 * One EMV certificate authority public key as the gateway sends it for loading into a card reader.
 * All values are kept as the strings received.
 */
public class ECLPublicKeyData {

    private String rId;
    private String cAPublicKeyIndex;
    private String hashId;
    private String digitalSignatureId;
    private String cAPublicKey;
    private String cAPublicKeyLength;
    private String exponent;
    private String checkSum;

    public String getrId() {
        return rId;
    }

    /**
     * Fills rId, which is read back through getrId.
     */
    void setRid(String rid) {
        this.rId = rid;
    }

    public String getcAPublicKeyIndex() {
        return cAPublicKeyIndex;
    }

    /**
     * Fills cAPublicKeyIndex, which is read back through getcAPublicKeyIndex.
     */
    void setPublicKeyIndex(String publicKeyIndex) {
        this.cAPublicKeyIndex = publicKeyIndex;
    }

    public String getHashId() {
        return hashId;
    }

    void setHashId(String hashId) {
        this.hashId = hashId;
    }

    public String getDigitalSignatureId() {
        return digitalSignatureId;
    }

    /**
     * Fills digitalSignatureId, which is read back through getDigitalSignatureId.
     */
    void setSignatureId(String signatureId) {
        this.digitalSignatureId = signatureId;
    }

    public String getcAPublicKey() {
        return cAPublicKey;
    }

    /**
     * Fills cAPublicKey, which is read back through getcAPublicKey.
     */
    void setPublicKey(String publicKey) {
        this.cAPublicKey = publicKey;
    }

    public String getcAPublicKeyLength() {
        return cAPublicKeyLength;
    }

    void setPublicKeyLength(String publicKeyLength) {
        this.cAPublicKeyLength = publicKeyLength;
    }

    public String getExponent() {
        return exponent;
    }

    void setExponent(String exponent) {
        this.exponent = exponent;
    }

    public String getCheckSum() {
        return checkSum;
    }

    /**
     * Fills checkSum, which is read back through getCheckSum.
     */
    void setChecksum(String checksum) {
        this.checkSum = checksum;
    }
}
