/*
 * Holds one IngenicoConfigurationHelper created at class load and returns that same instance to
 * every caller, such as IngenicoCardDataReader.
 */
package com.fenterio.terminal.ingenico;

/**
 * Provides the shared IngenicoConfigurationHelper instance.
 */
public class IngenicoConfigurationHelperProvider {
    private static final IngenicoConfigurationHelper configurationHelper = new IngenicoConfigurationHelper();

    public static IngenicoConfigurationHelper getConfigurationHelper() {
        return configurationHelper;
    }
}
