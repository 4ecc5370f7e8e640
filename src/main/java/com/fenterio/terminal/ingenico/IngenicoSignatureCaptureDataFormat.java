/*
 * Maps signature capture data format codes to enum constants by exact string match, so "09" does
 * not find BYTE_3_ASCII.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoSignatureCaptureDataFormat {
    BYTE_3_ASCII("9"),
    LEGACY_BASE_64("11");

    private static final Map<String,IngenicoSignatureCaptureDataFormat> idMap = new HashMap<>();

    static
    {
        EnumSet<IngenicoSignatureCaptureDataFormat> allValues = EnumSet.allOf(IngenicoSignatureCaptureDataFormat.class);
        for(IngenicoSignatureCaptureDataFormat format : allValues) {
            idMap.put(format.getId(), format);
        }
    }

    private String id = null;

    IngenicoSignatureCaptureDataFormat(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoSignatureCaptureDataFormat getDataFormatTypeById(String id) {
        // There is no fallback constant: an unknown or null id returns null, so callers must check
        // for null.
        return  idMap.get(id);
    }
}
