package com.fenterio.terminal.roam;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Signature data formats keyed by string ids of different lengths, "9" and "11".
 */
public enum RuaSignatureCaptureDataFormat {

    BYTE_3_ASCII("9"),

    LEGACY_BASE_64("11");

    private static final Map<String, RuaSignatureCaptureDataFormat> BY_ID = new HashMap<String, RuaSignatureCaptureDataFormat>();

    // ID for the data format type.
    private String id = null;

    // @formatter:off
    static {
        // Ids are compared as strings, so "09" does not match BYTE_3_ASCII.
        for (RuaSignatureCaptureDataFormat status : EnumSet.allOf(RuaSignatureCaptureDataFormat.class)) BY_ID.put(status.getId(), status);
    }
    // @formatter:on

    private RuaSignatureCaptureDataFormat(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * <p>
     * Gives you the {@link RuaSignatureCaptureDataFormat} that is associated with the id that was given.
     * </p>
     * 
     * @param id The id that is linked to the {@link RuaSignatureCaptureDataFormat} that is being request.
     * @return The {@link RuaSignatureCaptureDataFormat} that represents the data format;
     */
    public static RuaSignatureCaptureDataFormat getDataFormatTypeById(String id) {
        // Returns null for an unmatched or null id, so callers must check before use.
        return BY_ID.get(id);
    }
}
