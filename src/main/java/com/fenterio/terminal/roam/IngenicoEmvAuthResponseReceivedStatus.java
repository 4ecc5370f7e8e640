/*
 * Turns the status id reported for the auth response into a constant. The static block indexes
 * every constant by its id once, at class load, and getStatusById resolves incoming ids through
 * that index, falling back to UNKNOWN.
 */
package com.fenterio.terminal.roam;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvAuthResponseReceivedStatus
{
    UNKNOWN ("-1"),
    NOT_RECEIVED ("-"),
    RECEIVED ("R"),
    TIMEOUT ("T"),
    HOST_UNAVAILABLE ("H")
    ;

    private static final Map<String, IngenicoEmvAuthResponseReceivedStatus> statusesById;

    /**
     * Enum constants are built before this block runs, so getId already returns each id here;
     * since the ids are distinct, each constant gets its own key.
     */
    static
    {
        statusesById = new HashMap<>();
        final EnumSet<IngenicoEmvAuthResponseReceivedStatus> set = EnumSet.allOf(IngenicoEmvAuthResponseReceivedStatus.class);

        for (final IngenicoEmvAuthResponseReceivedStatus s : set)
        {
            statusesById.put(s.getId(), s);
        }
    }

    private String id = null;
    private IngenicoEmvAuthResponseReceivedStatus(final String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public static IngenicoEmvAuthResponseReceivedStatus getStatusById(final String statusId)
    {
        // Matching is exact and case-sensitive: "R" gives RECEIVED, but "r", null or "X" all fall
        // through to UNKNOWN.
        return (statusesById.containsKey(statusId)) ? statusesById.get(statusId) : UNKNOWN;
    }
}
