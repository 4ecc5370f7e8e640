package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLSessionKeyType;

import java.util.EnumSet;

/**
 * The session keys a card reader's configuration asks for before a transaction can go on.
 */
public class ECLCardReaderConfigurationSessionKeysRequirement {

    private final EnumSet<ECLSessionKeyType> sessionKeyTypes;

    public ECLCardReaderConfigurationSessionKeysRequirement(EnumSet<ECLSessionKeyType> sessionKeyTypes) {
        this.sessionKeyTypes = sessionKeyTypes;
    }

    public EnumSet<ECLSessionKeyType> getSessionKeyTypes() {
        return sessionKeyTypes;
    }
}
