package com.fenterio.commerce;

/**
 * One property of the runtime the SDK runs in
 */
public class ECLRuntimeInfo {
    private final String name;
    private final String value;

    public ECLRuntimeInfo(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
