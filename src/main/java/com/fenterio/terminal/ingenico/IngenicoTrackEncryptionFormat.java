/*
 * Maps track encryption format codes "1" to "4" to enum constants, through a map filled once when
 * the class loads.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoTrackEncryptionFormat {
    TRACK_1("1"),
    TRACK_2("2"),
    DUMMY_KEY_ENTERED("3"),
    TRACK_1_AND_2("4");

    private static final Map<String,IngenicoTrackEncryptionFormat> idMap = new HashMap<>();

    static
    {
        EnumSet<IngenicoTrackEncryptionFormat> allValues = EnumSet.allOf(IngenicoTrackEncryptionFormat.class);
        for(IngenicoTrackEncryptionFormat format : allValues) {
            idMap.put(format.getId(), format);
        }
    }

    private String id = null;

    IngenicoTrackEncryptionFormat(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoTrackEncryptionFormat getTrackEncryptionFormatById(String id) {
        // There is no fallback constant, so any other code, including null, returns null.
        return  idMap.get(id);
    }
}
