/*
 * Turns the contactless error flag id into a constant. The static block registers every constant
 * by id at class load, and getStatusById looks ids up there, answering UNKNOWN for any id that is
 * not registered.
 */
package com.fenterio.terminal.roam;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvContactlessErrorFlagStatus
{
    UNKNOWN ("-1"),
    NO_CONTACTLESS_DETECTED ("-"),
    COLLISION_DETECTED ("C"),
    RE_TAP_REQUIRED ("R")
    ;

    private static final Map<String, IngenicoEmvContactlessErrorFlagStatus> statusesById;

    /**
     * Enum constants are constructed first, so this loop sees fully initialised ids for all four
     * constants.
     */
    static
    {
        statusesById = new HashMap<>();
        final EnumSet<IngenicoEmvContactlessErrorFlagStatus> set = EnumSet.allOf(IngenicoEmvContactlessErrorFlagStatus.class);

        for (final IngenicoEmvContactlessErrorFlagStatus s : set)
        {
            statusesById.put(s.getId(), s);
        }
    }

    private String id = null;
    private IngenicoEmvContactlessErrorFlagStatus(final String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public static IngenicoEmvContactlessErrorFlagStatus getStatusById(final String statusId)
    {
        // "C" gives COLLISION_DETECTED and "R" gives RE_TAP_REQUIRED; an empty string, null or
        // lowercase input all produce UNKNOWN.
        return (statusesById.containsKey(statusId)) ? statusesById.get(statusId) : UNKNOWN;
    }
}
