/*
 * Maps the EMV completion status id to a constant. The static block builds an id index over all
 * six constants, and getStatusById returns the indexed constant or UNKNOWN.
 */
package com.fenterio.terminal.roam;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvCompletedStatus
{
    UNKNOWN ("-1"),
    NOT_COMPLETED ("-"),
    COMPLETED ("C"),
    COMPLETED_WITH_APPROVAL ("A"),
    COMPLETED_WITH_DECLINE ("D"),
    ERROR ("E")
    ;

    /**
     * Keys are the ids as declared, so distinct ids are needed for every constant to stay
     * reachable.
     */
    private static final Map<String, IngenicoEmvCompletedStatus> statusesById;

    static
    {
        statusesById = new HashMap<>();
        final EnumSet<IngenicoEmvCompletedStatus> set = EnumSet.allOf(IngenicoEmvCompletedStatus.class);

        for (final IngenicoEmvCompletedStatus s : set)
        {
            statusesById.put(s.getId(), s);
        }
    }

    private String id = null;
    private IngenicoEmvCompletedStatus(final String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public static IngenicoEmvCompletedStatus getStatusById(final String statusId)
    {
        // "A" gives COMPLETED_WITH_APPROVAL, "D" gives COMPLETED_WITH_DECLINE and "E" gives ERROR;
        // an unlisted id such as "Z" or null yields UNKNOWN.
        return (statusesById.containsKey(statusId)) ? statusesById.get(statusId) : UNKNOWN;
    }
}
