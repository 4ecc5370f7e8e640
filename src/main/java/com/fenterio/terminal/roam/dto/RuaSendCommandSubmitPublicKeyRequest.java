/*
 * Wraps the PublicKey given at construction and returns the same reference from its single getter;
 * there is no setter.
 */
package com.fenterio.terminal.roam.dto;

import com.roam.roamreaderunifiedapi.data.PublicKey;

public class RuaSendCommandSubmitPublicKeyRequest {
    private PublicKey publicKey = null;

    public RuaSendCommandSubmitPublicKeyRequest(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public PublicKey getPublicKey() {
        return this.publicKey;
    }
}
