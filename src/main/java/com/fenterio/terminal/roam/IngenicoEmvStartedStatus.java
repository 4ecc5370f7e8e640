/*
 * Resolves the EMV started status id into a constant. The static block indexes every constant by
 * its id when the class loads, and getStatusById answers from that index, defaulting to UNKNOWN.
 */
package com.fenterio.terminal.roam;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvStartedStatus
{
    UNKNOWN ("-1"),
    EMV_NOT_STARTED ("-"),
    EMV_STARTED ("S")
    ;

    private static final Map<String, IngenicoEmvStartedStatus> statusesById;

    static
    {
        // Three keys after load: "-1", "-" and "S".
        statusesById = new HashMap<>();
        final EnumSet<IngenicoEmvStartedStatus> set = EnumSet.allOf(IngenicoEmvStartedStatus.class);

        for (final IngenicoEmvStartedStatus s : set)
        {
            statusesById.put(s.getId(), s);
        }
    }

    private String id = null;
    private IngenicoEmvStartedStatus(final String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public static IngenicoEmvStartedStatus getStatusById(final String statusId)
    {
        // "S" gives EMV_STARTED; lowercase "s", an empty string or null all yield UNKNOWN.
        return (statusesById.containsKey(statusId)) ? statusesById.get(statusId) : UNKNOWN;
    }
}
