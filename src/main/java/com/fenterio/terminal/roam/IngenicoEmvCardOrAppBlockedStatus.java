/*
 * Resolves the card-or-application-blocked status id into one of three constants. Class loading
 * indexes every constant by id, and getStatusById consults that index, defaulting to UNKNOWN.
 */
package com.fenterio.terminal.roam;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvCardOrAppBlockedStatus
{
    UNKNOWN ("-1"),
    BLOCK_NOT_DETECTED ("-"),
    BLOCK_DETECTED ("B")
    ;

    /**
     * Holds three entries, "-1", "-" and "B", and is only read after the static block.
     */
    private static final Map<String, IngenicoEmvCardOrAppBlockedStatus> statusesById;

    static
    {
        statusesById = new HashMap<>();
        final EnumSet<IngenicoEmvCardOrAppBlockedStatus> set = EnumSet.allOf(IngenicoEmvCardOrAppBlockedStatus.class);

        for (final IngenicoEmvCardOrAppBlockedStatus s : set)
        {
            statusesById.put(s.getId(), s);
        }
    }

    private String id = null;
    private IngenicoEmvCardOrAppBlockedStatus(final String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public static IngenicoEmvCardOrAppBlockedStatus getStatusById(final String statusId)
    {
        // "B" gives BLOCK_DETECTED; because the test is exact, "b" or null fall back to UNKNOWN
        // instead of failing.
        return (statusesById.containsKey(statusId)) ? statusesById.get(statusId) : UNKNOWN;
    }
}
