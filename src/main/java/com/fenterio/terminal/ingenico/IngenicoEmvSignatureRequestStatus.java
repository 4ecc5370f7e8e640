/*
 * Maps the signature request code to a constant: "-" for no request, "S" for signature started,
 * "E" for signature completed and "R" for a paper signature request. getStatusById looks codes up
 * in a map filled from all five constants at class load.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvSignatureRequestStatus {
    UNKNOWN("-1"),
    NO_SIGNATURE_REQUEST_DETECTED("-"),
    SIGNATURE_REQUEST_STARTED("S"),
    SIGNATURE_REQUEST_COMPLETED("E"),
    PAPER_SIGNATURE_REQUESTED("R");

    private final static Map<String, IngenicoEmvSignatureRequestStatus> statusesById = new HashMap<String, IngenicoEmvSignatureRequestStatus>();

    static {
        for (IngenicoEmvSignatureRequestStatus status : EnumSet.allOf(IngenicoEmvSignatureRequestStatus.class)) {
            statusesById.put(status.getId(), status);
        }
    }

    private String code = null;

    IngenicoEmvSignatureRequestStatus(String code) {
        this.code = code;
    }

    public String getId() {
        return code;
    }

    /**
     * Unlisted codes, null included, resolve to UNKNOWN.
     */
    public static IngenicoEmvSignatureRequestStatus getStatusById(String id) {
        if (statusesById.containsKey(id)) {
            return statusesById.get(id);
        } else {
            return UNKNOWN;
        }
    }
}
