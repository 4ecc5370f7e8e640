package com.fenterio.commerce;

/**
 * Whether the SDK's secure storage is ready; ECLCommerceAndroid.initialize makes it so.
 */
class SecurityImpl {
    private static volatile boolean initialized = false;

    static void initialize() {
        initialized = true;
    }

    static boolean isInitialized() {
        return initialized;
    }
}
