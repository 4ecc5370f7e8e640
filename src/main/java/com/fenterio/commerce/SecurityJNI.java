/*
 * Declares native bindings for encryption, encoding, hashing and key setup, with no Java bodies.
 * Each call throws UnsatisfiedLinkError unless a loaded native library supplies it. initCrypto
 * returns a long, and most of the other methods take a long as their first argument, which
 * releaseCrypto also accepts.
 */
package com.fenterio.commerce;

/**
 * These are instance methods, so native calls need an instance of this class even though it holds
 * no fields.
 */
class SecurityJNI {

    public native long initCrypto(long useDefaultCfg, byte[] configurations);

    public native boolean releaseCrypto(long cryptoProviderObject);

    public native long initEncoder(float param, float key, byte passPhrase, byte[] saltData);

    public native byte[] encrypt(long cryptoProviderObject, byte[] plain);

    /**
     * The setters come in plain and BypassEncoding pairs for the IV, the salt and the key basis
     * data.
     */
    public native void setIvBypassEncoding(long cryptoProviderObject, byte[] iv);

    public native void setIv(long cryptoProviderObject, byte[] iv);

    public native byte[] decrypt(long cryptoProviderObject, byte[] cypher);

    public native byte[] encryptChooseKey(long cryptoProviderObject, byte[] saltData, byte[] keyData);

    public native byte[] decryptChooseKey(long cryptoProviderObject, byte[] saltData, byte[] keyData);

    public native byte[] decodeData(byte[] data, long schema);

    public native byte[] encodeData(byte[] data, long structure);

    public native byte[] messageDigest(long hashingAlgorithm, byte[] contentToHash, byte[] saltToPrependToContent);

    public native byte[] deriveKey(long cryptoProviderObject, int keySize);

    public native void setKeyBasisData(long cryptoProviderObject, byte[] key);

    public native void setKeyBasisDataBypassEncoding(long cryptoProviderObject, byte[] key);

    public native void setSaltBypassEncoding(long cryptoProviderObject, byte[] salt);

    public native void setSalt(long cryptoProviderObject, byte[] salt);

    public native void setKeySize(long cryptoProviderObject, int size);

    public native void setRounds(long cryptoProviderObject, int size);

    public native byte[] getSalt(long cryptoProviderObject);

    public native byte[] getIv(long cryptoProviderObject);

}
