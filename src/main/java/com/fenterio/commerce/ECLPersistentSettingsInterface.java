package com.fenterio.commerce;

/**
 * Settings the SDK keeps between runs, stored by the application
 */
public interface ECLPersistentSettingsInterface {
    void saveSetting(String key, String value);

    String retrieveSettingForKey(String key);

    void clearSettingForKey(String key);
}
