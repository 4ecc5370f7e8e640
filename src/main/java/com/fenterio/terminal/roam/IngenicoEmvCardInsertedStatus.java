/*
 * Resolves the card-inserted status id to a constant. Every constant is registered under its id
 * when the class loads, and getStatusById looks ids up there with UNKNOWN as the default.
 */
package com.fenterio.terminal.roam;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvCardInsertedStatus
{
    UNKNOWN ("-1"),
    NOT_INSERTED ("-"),
    INSERTED ("I"),
    REMOVED ("R")
    ;

    private static final Map<String, IngenicoEmvCardInsertedStatus> statusesById;

    static
    {
        // Filled from EnumSet.allOf, so adding a constant automatically makes its id resolvable.
        statusesById = new HashMap<>();
        final EnumSet<IngenicoEmvCardInsertedStatus> set = EnumSet.allOf(IngenicoEmvCardInsertedStatus.class);

        for (final IngenicoEmvCardInsertedStatus s : set)
        {
            statusesById.put(s.getId(), s);
        }
    }

    private String id = null;
    private IngenicoEmvCardInsertedStatus(final String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public static IngenicoEmvCardInsertedStatus getStatusById(final String statusId)
    {
        // "I" gives INSERTED and "R" gives REMOVED; an unmatched id such as "i" or null yields
        // UNKNOWN rather than null.
        return (statusesById.containsKey(statusId)) ? statusesById.get(statusId) : UNKNOWN;
    }
}
