/*
 * Holds fixed constants for the library build: a release build with debugging off, its application
 * id, an empty flavor and version values.
 */
package com.fenterio.terminal.roam;

/**
 * <p>
 * Build configuration values of the library.
 * </p>
 */
public final class RuaBuildConfig {

    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.fenterio.terminal.roam";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 14;
    public static final String VERSION_NAME = "3.3.0";
}
