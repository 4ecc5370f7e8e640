/*
 * Maps the terminal's encryption type code to a constant: the static block indexes every constant
 * by its id once at class load, and getEncryptionTypeById looks codes up in that map.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Card data encryption the terminal applies, as reported in its encryption type variable.
 */
public enum IngenicoCardDataEncryptionType {
    UNKNOWN(""),
    NONE("0"),
    TDES_DUKPT("1"),
    AES_DUKPT("2");

    private static final Map<String, IngenicoCardDataEncryptionType> idMap = new HashMap<>();

    static {
        for (IngenicoCardDataEncryptionType value : EnumSet.allOf(IngenicoCardDataEncryptionType.class)) {
            idMap.put(value.getId(), value);
        }
    }

    private final String id;

    IngenicoCardDataEncryptionType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * An unlisted id gives UNKNOWN.
     */
    public static IngenicoCardDataEncryptionType getEncryptionTypeById(String id) {
        // Lookup is an exact string match, so "01" or " 1" gives UNKNOWN; a null id also gives
        // UNKNOWN, as no constant has a null id.
        if (idMap.containsKey(id)) {
            return idMap.get(id);
        }
        return UNKNOWN;
    }
}
