/*
 * Maps the card-data-invalid status id to a constant. At class load a static map is filled from
 * every constant's id, and getStatusById reads that map, returning UNKNOWN for any id it lacks.
 */
package com.fenterio.terminal.roam;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvCardDataInvalidStatus
{
    UNKNOWN ("-1"),
    NO_INVALID_CARD_DATA_DETECTED ("-"),
    INVALID_FALLBACK_ALLOWED ("I"),
    INVALID_FALLBACK_NOT_ALLOWED ("N")
    ;

    /**
     * Built once in the static block and only read afterwards; a repeated id would make the later
     * constant replace the earlier one.
     */
    private static final Map<String, IngenicoEmvCardDataInvalidStatus> statusesById;

    static
    {
        statusesById = new HashMap<>();
        final EnumSet<IngenicoEmvCardDataInvalidStatus> set = EnumSet.allOf(IngenicoEmvCardDataInvalidStatus.class);

        for (final IngenicoEmvCardDataInvalidStatus s : set)
        {
            statusesById.put(s.getId(), s);
        }
    }

    private String id = null;
    private IngenicoEmvCardDataInvalidStatus(final String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public static IngenicoEmvCardDataInvalidStatus getStatusById(final String statusId)
    {
        // "I" gives INVALID_FALLBACK_ALLOWED and "N" gives INVALID_FALLBACK_NOT_ALLOWED; null or
        // any other string gives UNKNOWN.
        return (statusesById.containsKey(statusId)) ? statusesById.get(statusId) : UNKNOWN;
    }
}
