/*
 * Maps the card-not-supported status id to a constant. A static index, built once from every
 * constant's id, backs getStatusById, which returns UNKNOWN for ids it does not hold.
 */
package com.fenterio.terminal.roam;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvCardNotSupportedStatus
{
    UNKNOWN ("-1"),
    NO_STATUS_AVAILABLE ("-"),
    CARD_NOT_SUPPORTED ("N")
    ;

    private static final Map<String, IngenicoEmvCardNotSupportedStatus> statusesById;

    /**
     * Runs after the three constants exist, so each one's id is available to use as its key.
     */
    static
    {
        statusesById = new HashMap<>();
        final EnumSet<IngenicoEmvCardNotSupportedStatus> set = EnumSet.allOf(IngenicoEmvCardNotSupportedStatus.class);

        for (final IngenicoEmvCardNotSupportedStatus s : set)
        {
            statusesById.put(s.getId(), s);
        }
    }

    private String id = null;
    private IngenicoEmvCardNotSupportedStatus(final String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public static IngenicoEmvCardNotSupportedStatus getStatusById(final String statusId)
    {
        // "N" gives CARD_NOT_SUPPORTED and "-" gives NO_STATUS_AVAILABLE; every other string, and
        // null, gives UNKNOWN.
        return (statusesById.containsKey(statusId)) ? statusesById.get(statusId) : UNKNOWN;
    }
}
