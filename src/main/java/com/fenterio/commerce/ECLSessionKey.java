package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLSessionKeyType;

/**
 * A session key the gateway issued for a card reader, and what it is for.
 */
public class ECLSessionKey {

    private final ECLSessionKeyType sessionKeyType;
    private final ECCSensitiveData sessionKey;

    public ECLSessionKey(ECLSessionKeyType sessionKeyType, ECCSensitiveData sessionKey) {
        this.sessionKeyType = sessionKeyType;
        this.sessionKey = sessionKey;
    }

    public ECLSessionKeyType getSessionKeyType() {
        return sessionKeyType;
    }

    public ECCSensitiveData getSessionKey() {
        return sessionKey;
    }
}
