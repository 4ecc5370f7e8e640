/*
 * Maps the transaction cancelled status id to a constant. A static index over every constant's id
 * is filled once, and getStatusById consults it, returning UNKNOWN for an id it does not hold, so
 * callers never receive null.
 */
package com.fenterio.terminal.roam;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvTransactionCancelledStatus
{
    UNKNOWN ("-1"),
    NOT_CANCELLED ("-"),
    CANCELLED ("C")
    ;

    private static final Map<String, IngenicoEmvTransactionCancelledStatus> statusesById;

    static
    {
        // Filled only here, after all three constants are constructed.
        statusesById = new HashMap<>();
        final EnumSet<IngenicoEmvTransactionCancelledStatus> set = EnumSet.allOf(IngenicoEmvTransactionCancelledStatus.class);

        for (final IngenicoEmvTransactionCancelledStatus s : set)
        {
            statusesById.put(s.getId(), s);
        }
    }

    private String id = null;
    private IngenicoEmvTransactionCancelledStatus(final String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public static IngenicoEmvTransactionCancelledStatus getStatusById(final String statusId)
    {
        // "C" gives CANCELLED and "-" gives NOT_CANCELLED; anything else gives UNKNOWN, so callers
        // need not check for null.
        return (statusesById.containsKey(statusId)) ? statusesById.get(statusId) : UNKNOWN;
    }
}
