/*
 * Maps the contactless transaction started status id to a constant. A static index over every
 * constant's id is built once, and getStatusById reads it, falling back to UNKNOWN for any id it
 * does not hold.
 */
package com.fenterio.terminal.roam;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvContactlessTransactionStartedStatus
{
    UNKNOWN ("-1"),
    NO_CONTACTLESS_DETECTED ("-"),
    STOPPED ("0"),
    STARTED ("1")
    ;

    private static final Map<String, IngenicoEmvContactlessTransactionStartedStatus> statusesById;

    /**
     * The digit ids "0" and "1" are stored as strings, so lookups must pass strings rather than
     * numbers.
     */
    static
    {
        statusesById = new HashMap<>();
        final EnumSet<IngenicoEmvContactlessTransactionStartedStatus> set = EnumSet.allOf(IngenicoEmvContactlessTransactionStartedStatus.class);

        for (final IngenicoEmvContactlessTransactionStartedStatus s : set)
        {
            statusesById.put(s.getId(), s);
        }
    }

    private String id = null;
    private IngenicoEmvContactlessTransactionStartedStatus(final String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public static IngenicoEmvContactlessTransactionStartedStatus getStatusById(final String statusId)
    {
        // "1" gives STARTED and "0" gives STOPPED; " 1" with a space, or null, is not trimmed or
        // matched and yields UNKNOWN.
        return (statusesById.containsKey(statusId)) ? statusesById.get(statusId) : UNKNOWN;
    }
}
