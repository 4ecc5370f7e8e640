/*
 * Maps the input code reported after a signature capture to an enum constant, through a static map
 * built when the class loads.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoSignatureCaptureResponseInput {
    SIGNATURE_ACCEPTED("2"),
    /**
     * Ids are compared as exact strings, so the leading zero matters: "08" maps to KEY_CLEAR, but
     * "8" finds nothing.
     */
    KEY_CLEAR("08"),
    KEY_YES("89"),
    KEY_NO("78");

    private static final Map<String,IngenicoSignatureCaptureResponseInput> idMap = new HashMap<>();

    static
    {
        EnumSet<IngenicoSignatureCaptureResponseInput> allValues = EnumSet.allOf(IngenicoSignatureCaptureResponseInput.class);
        for(IngenicoSignatureCaptureResponseInput input : allValues) {
            idMap.put(input.getId(), input);
        }
    }

    private String id = null;

    IngenicoSignatureCaptureResponseInput(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static IngenicoSignatureCaptureResponseInput getInputById(String id) {
        // Returns null for any code that is not listed.
        return  idMap.get(id);
    }
}
