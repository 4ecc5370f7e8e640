package com.fenterio.terminal.roam;

/**
 * Gives access to a persistent settings storage.
 */
public interface RuaPersistentSettingsInterface {

    /**
     * Save a setting within the persistent storage
     * 
     * @param key The key to use to store the setting
     * @param value The value to store.
     */
    public void saveSetting(String key, String value);

    /**
     * @param key The key to use to retrieve the setting
     * @return The value for the key that was given
     */
    public String retrieveSettingForKey(String key);

    /**
     * @param key The key to clear from the settings
     */
    public void clearSettingForKey(String key);
}
