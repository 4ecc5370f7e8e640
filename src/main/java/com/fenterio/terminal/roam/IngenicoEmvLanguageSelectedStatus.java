/*
 * Resolves the language-selected status id into a constant. A static map built once from every
 * constant's id backs getStatusById, which returns UNKNOWN whenever the map has no entry for the
 * id.
 */
package com.fenterio.terminal.roam;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoEmvLanguageSelectedStatus
{
    UNKNOWN ("-1"),
    NOT_SELECTED ("-"),
    MANUALLY_SELECTED ("M"),
    AUTOMATICALLY_SELECTED ("A")
    ;

    /**
     * Four entries after class load: "-1", "-", "M" and "A".
     */
    private static final Map<String, IngenicoEmvLanguageSelectedStatus> statusesById;

    static
    {
        statusesById = new HashMap<>();
        final EnumSet<IngenicoEmvLanguageSelectedStatus> set = EnumSet.allOf(IngenicoEmvLanguageSelectedStatus.class);

        for (final IngenicoEmvLanguageSelectedStatus s : set)
        {
            statusesById.put(s.getId(), s);
        }
    }

    private String id = null;
    private IngenicoEmvLanguageSelectedStatus(final String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public static IngenicoEmvLanguageSelectedStatus getStatusById(final String statusId)
    {
        // "M" gives MANUALLY_SELECTED and "A" gives AUTOMATICALLY_SELECTED; case matters, so "m"
        // or null fall back to UNKNOWN.
        return (statusesById.containsKey(statusId)) ? statusesById.get(statusId) : UNKNOWN;
    }
}
