/*
 * Maps the signature request status id to a constant. All five constants are indexed by id in the
 * static block, and getStatusById returns the matching constant, or UNKNOWN when the id is not
 * indexed.
 */
package com.fenterio.terminal.roam;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvSignatureRequestStatus
{
    UNKNOWN ("-1"),
    NO_SIGNATURE_REQUEST_DETECTED ("-"),
    SIGNATURE_REQUEST_STARTED ("S"),
    SIGNATURE_REQUEST_COMPLETED ("E"),
    PAPER_SIGNATURE_REQUESTED ("R")
    ;

    private static final Map<String, IngenicoEmvSignatureRequestStatus> statusesById;

    static
    {
        // Ids "S", "E" and "R" each map to a distinct signature constant; adding one with a
        // repeated id would shadow the earlier constant.
        statusesById = new HashMap<>();
        final EnumSet<IngenicoEmvSignatureRequestStatus> set = EnumSet.allOf(IngenicoEmvSignatureRequestStatus.class);

        for (final IngenicoEmvSignatureRequestStatus s : set)
        {
            statusesById.put(s.getId(), s);
        }
    }

    private String id = null;
    private IngenicoEmvSignatureRequestStatus(final String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public static IngenicoEmvSignatureRequestStatus getStatusById(final String statusId)
    {
        // "S" gives SIGNATURE_REQUEST_STARTED, "E" gives SIGNATURE_REQUEST_COMPLETED and "R" gives
        // PAPER_SIGNATURE_REQUESTED; other input, including null, gives UNKNOWN.
        return (statusesById.containsKey(statusId)) ? statusesById.get(statusId) : UNKNOWN;
    }
}
