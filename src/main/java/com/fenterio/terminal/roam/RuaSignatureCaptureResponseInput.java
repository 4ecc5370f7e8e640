package com.fenterio.terminal.roam;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Allowable responses from the terminal when requesting a signature.
 * </p>
 */
public enum RuaSignatureCaptureResponseInput {

    /**
     * Ids differ in width: "2" is one character, the key ids are two.
     */
    SIGNATURE_ACCEPTED("2"),
    /**
     * The leading zero is part of the id. "8" will not match KEY_CLEAR.
     */
    KEY_CLEAR("08"),
    KEY_YES("89"),
    KEY_NO("78");

    private static final Map<String, RuaSignatureCaptureResponseInput> BY_ID = new HashMap<String, RuaSignatureCaptureResponseInput>();

    // ID for the terminal response.
    private String id = null;

    // @formatter:off
    static {
        for (RuaSignatureCaptureResponseInput input : EnumSet.allOf(RuaSignatureCaptureResponseInput.class)) BY_ID.put(input.getId(), input);
    }
    // @formatter:on

    private RuaSignatureCaptureResponseInput(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * <p>
     * Gives you the {@link RuaSignatureCaptureResponseInput} that is associated with the id that was given.
     * </p>
     * 
     * @param id The value that represents the {@link RuaSignatureCaptureResponseInput} that is being request.
     * @return The {@link RuaSignatureCaptureResponseInput} that represents the terminal input;
     */
    public static RuaSignatureCaptureResponseInput getInputById(String id) {
        // Returns null for any id not listed above, including null.
        return BY_ID.get(id);
    }
}
