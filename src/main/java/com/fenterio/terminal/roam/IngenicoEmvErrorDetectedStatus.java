/*
 * Resolves the error-detected status id into a constant. The static block indexes all five
 * constants by their ids at class load, and getStatusById answers from that index, or UNKNOWN when
 * the id is absent.
 */
package com.fenterio.terminal.roam;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvErrorDetectedStatus
{
    UNKNOWN ("-1"),
    NO_FATAL_ERROR_DETECTED ("-"),
    FATAL_ERROR_DETECTED ("F"),
    TRACK2_DATA_CONSISTENCY_FAILED ("K"),
    USER_INTERFACE_TIMEOUT ("O")
    ;

    private static final Map<String, IngenicoEmvErrorDetectedStatus> statusesById;

    static
    {
        // Filled once here and never written again; a duplicate id would leave only the last
        // constant reachable.
        statusesById = new HashMap<>();
        final EnumSet<IngenicoEmvErrorDetectedStatus> set = EnumSet.allOf(IngenicoEmvErrorDetectedStatus.class);

        for (final IngenicoEmvErrorDetectedStatus s : set)
        {
            statusesById.put(s.getId(), s);
        }
    }

    private String id = null;
    private IngenicoEmvErrorDetectedStatus(final String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public static IngenicoEmvErrorDetectedStatus getStatusById(final String statusId)
    {
        // "F" gives FATAL_ERROR_DETECTED, "K" gives TRACK2_DATA_CONSISTENCY_FAILED and "O" gives
        // USER_INTERFACE_TIMEOUT; anything else, and null, gives UNKNOWN.
        return (statusesById.containsKey(statusId)) ? statusesById.get(statusId) : UNKNOWN;
    }
}
