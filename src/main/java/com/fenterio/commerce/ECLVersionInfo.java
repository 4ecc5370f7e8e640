package com.fenterio.commerce;

/**
 * The name and version of one component of the SDK or of a device provider
 */
public class ECLVersionInfo {
    private final String name;
    private final String version;

    public ECLVersionInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
