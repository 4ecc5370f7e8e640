/*
 * Collects the public keys parsed from a key-update reply, in the order they were added, along
 * with the reply's key date field.
 */
package com.fenterio.commerce;

import java.util.ArrayList;
import java.util.List;

class EmvKeyUpdateResponse extends TransactionResponse {

    public String ssl_emv_key_date;
    public List<ECLPublicKeyData> publicKeys;

    public EmvKeyUpdateResponse() {
        // The list starts empty, so getPublicKeys returns an empty list when no emv_key elements
        // were parsed.
        publicKeys = new ArrayList<ECLPublicKeyData>();
    }

    public List<ECLPublicKeyData> getPublicKeys() {
        return publicKeys;
    }

    public String getKeyDate() {
        return ssl_emv_key_date;
    }

    public void setKeyDate(String keyDate) {
        ssl_emv_key_date = keyDate;
    }

    public void addPublicKey(ECLPublicKeyData publicKey) {
        publicKeys.add(publicKey);
    }
}
