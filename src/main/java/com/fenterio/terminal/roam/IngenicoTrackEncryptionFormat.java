/*
 * Maps the track encryption format id, "1" to "4", to a constant. The static block indexes all
 * four constants by id once, and getTrackEncryptionFormatById reads that index directly.
 */
package com.fenterio.terminal.roam;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoTrackEncryptionFormat
{
    TRACK_1 ("1"),
    TRACK_2 ("2"),
    DUMMY_KEY_ENTERED ("3"),
    TRACK_1_AND_2 ("4")
    ;

    private static final Map<String, IngenicoTrackEncryptionFormat> formatsById;

    static
    {
        // There is no UNKNOWN entry, so the map holds exactly the four declared ids.
        formatsById = new HashMap<>();
        final EnumSet<IngenicoTrackEncryptionFormat> set = EnumSet.allOf(IngenicoTrackEncryptionFormat.class);

        for (final IngenicoTrackEncryptionFormat f : set)
        {
            formatsById.put(f.getId(), f);
        }
    }

    private String id = null;
    private IngenicoTrackEncryptionFormat(final String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public static IngenicoTrackEncryptionFormat getTrackEncryptionFormatById(final String trackEncryptionFormatId)
    {
        // Returns null, not a default, for any id outside "1" to "4", such as "5", "01" or null;
        // callers must handle that.
        return formatsById.get(trackEncryptionFormatId);
    }
}
