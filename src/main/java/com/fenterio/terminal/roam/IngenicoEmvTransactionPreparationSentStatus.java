/*
 * Resolves the transaction preparation sent status id into a constant. The static block registers
 * each constant by id at class load, and getStatusById looks ids up there, with UNKNOWN as the
 * fallback.
 */
package com.fenterio.terminal.roam;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvTransactionPreparationSentStatus
{
    UNKNOWN ("-1"),
    NOT_SENT ("-"),
    SENT ("S"),
    SEND_FAILED ("F")
    ;

    private static final Map<String, IngenicoEmvTransactionPreparationSentStatus> statusesById;

    static
    {
        // Keys are the declared ids, so every constant is reachable as long as those ids stay
        // distinct.
        statusesById = new HashMap<>();
        final EnumSet<IngenicoEmvTransactionPreparationSentStatus> set = EnumSet.allOf(IngenicoEmvTransactionPreparationSentStatus.class);

        for (final IngenicoEmvTransactionPreparationSentStatus s : set)
        {
            statusesById.put(s.getId(), s);
        }
    }

    private String id = null;
    private IngenicoEmvTransactionPreparationSentStatus(final String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public static IngenicoEmvTransactionPreparationSentStatus getStatusById(final String statusId)
    {
        // "S" gives SENT and "F" gives SEND_FAILED; an unrecognised id such as "X", or null, gives
        // UNKNOWN.
        return (statusesById.containsKey(statusId)) ? statusesById.get(statusId) : UNKNOWN;
    }
}
