package com.fenterio.terminal.roam.util;

/**
 * Configuration values come in the form of key/value pairs as defined in this class.
 */
public class RuaConfigurationParameter {
    /**
     * Holds one key/value pair. Neither field is checked, so both may be null.
     */
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
