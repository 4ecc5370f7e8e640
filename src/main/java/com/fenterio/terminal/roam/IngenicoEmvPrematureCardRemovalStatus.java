/*
 * Turns the premature card removal status id into a constant. An index keyed by each constant's id
 * is built once at class load, and getStatusById reads from it, falling back to UNKNOWN.
 */
package com.fenterio.terminal.roam;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvPrematureCardRemovalStatus
{
    UNKNOWN ("-1"),
    NO_PREMATURE_CARD_REMOVAL_DETECTED ("-"),
    PREMATURE_CARD_REMOVAL_DETECTED ("R")
    ;

    private static final Map<String, IngenicoEmvPrematureCardRemovalStatus> statusesById;

    static
    {
        // The index is populated only here, so lookups never see a partly filled map once the
        // class has loaded.
        statusesById = new HashMap<>();
        final EnumSet<IngenicoEmvPrematureCardRemovalStatus> set = EnumSet.allOf(IngenicoEmvPrematureCardRemovalStatus.class);

        for (final IngenicoEmvPrematureCardRemovalStatus s : set)
        {
            statusesById.put(s.getId(), s);
        }
    }

    private String id = null;
    private IngenicoEmvPrematureCardRemovalStatus(final String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public static IngenicoEmvPrematureCardRemovalStatus getStatusById(final String statusId)
    {
        // "R" gives PREMATURE_CARD_REMOVAL_DETECTED and "-" gives
        // NO_PREMATURE_CARD_REMOVAL_DETECTED; an unlisted id, such as null, yields UNKNOWN.
        return (statusesById.containsKey(statusId)) ? statusesById.get(statusId) : UNKNOWN;
    }
}
