/*
 * Maps the flow-suspended status id to a constant. Every constant is indexed by its id when the
 * class loads, and getStatusById resolves ids from that index with UNKNOWN as the fallback.
 */
package com.fenterio.terminal.roam;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvFlowSuspendedStatus
{
    UNKNOWN ("-1"),
    NO_SUSPEND ("-"),
    SUSPENDED ("1"),
    RESUMED ("0")
    ;

    private static final Map<String, IngenicoEmvFlowSuspendedStatus> statusesById;

    /**
     * Here "1" maps to SUSPENDED and "0" to RESUMED, the reverse of any numeric ordering of the
     * declarations.
     */
    static
    {
        statusesById = new HashMap<>();
        final EnumSet<IngenicoEmvFlowSuspendedStatus> set = EnumSet.allOf(IngenicoEmvFlowSuspendedStatus.class);

        for (final IngenicoEmvFlowSuspendedStatus s : set)
        {
            statusesById.put(s.getId(), s);
        }
    }

    private String id = null;
    private IngenicoEmvFlowSuspendedStatus(final String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public static IngenicoEmvFlowSuspendedStatus getStatusById(final String statusId)
    {
        // An id outside "-1", "-", "0" and "1", or null, yields UNKNOWN rather than null.
        return (statusesById.containsKey(statusId)) ? statusesById.get(statusId) : UNKNOWN;
    }
}
