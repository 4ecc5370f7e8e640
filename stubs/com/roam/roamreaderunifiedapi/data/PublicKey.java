/* Stand-in for the mobile card reader SDK (com.roam.roamreaderunifiedapi), which no registry serves: only the members the wrapper calls. */
package com.roam.roamreaderunifiedapi.data;

/** A certification authority public key for offline data authentication. */
public class PublicKey {
    private final String rid;
    private final String index;

    public PublicKey(String rid, String index, String key, String exponent, String checksum) {
        this.rid = rid;
        this.index = index;
    }

    public String getRID() {
        return rid;
    }

    public String getIndex() {
        return index;
    }
}
