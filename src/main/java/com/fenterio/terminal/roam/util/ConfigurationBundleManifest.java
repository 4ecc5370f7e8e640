/*
 * Holds the contents of a configuration bundle manifest as plain mutable state: version strings,
 * firmware and encryption file names, an EMV key date, key/value configuration parameters, and
 * lists of file names to update and delete. Nothing here validates or compares the values; callers
 * fill it through the setters and read it back through the getters.
 */
package com.fenterio.terminal.roam.util;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationBundleManifest {
    private String version;
    private String minimumAppVersion;
    private String baseFirmwareFile;
    private String encryptionSettingsFile;
    /**
     * The three lists start empty, so a new manifest returns empty lists rather than null; a
     * getter returns null only after its setter was given null.
     */
    private List<RuaConfigurationParameter> configurationParameters = new ArrayList<RuaConfigurationParameter>();
    private List<String> filesToUpdate = new ArrayList<String>();
    private List<String> filesToDelete = new ArrayList<String>();
    private String emvKeyDate;

    /**
     * List of file names to delete
     */
    public List<String> getFilesToDelete() {
        // Returns the stored list itself, so a caller that adds or removes names changes this
        // manifest.
        return filesToDelete;
    }

    public void setFilesToDelete(List<String> filesToDelete) {
        // Keeps the given reference without copying it, so later changes to the caller's list also
        // show up here.
        this.filesToDelete = filesToDelete;
    }

    public String getVersion() {
        return version;
    }

    public void setEmvKeyDate(String emvKeyDate) {
        this.emvKeyDate = emvKeyDate;
    }

    public String getEmvKeyDate() {
        return emvKeyDate;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<RuaConfigurationParameter> getConfigurationParameters() {
        return configurationParameters;
    }

    public void setConfigurationParameters(List<RuaConfigurationParameter> configurationParameters) {
        this.configurationParameters = configurationParameters;
    }

    public List<String> getFilesToUpdate() {
        return filesToUpdate;
    }

    public void setFilesToUpdate(List<String> filesToUpdate) {
        this.filesToUpdate = filesToUpdate;
    }

    public String getMinimumAppVersion() {
        return minimumAppVersion;
    }

    public void setMinimumAppVersion(String minimumAppVersion) {
        this.minimumAppVersion = minimumAppVersion;
    }

    public String getBaseFirmwareFile() {
        return baseFirmwareFile;
    }

    public void setBaseFirmwareFile(String baseFirmwareFile) {
        this.baseFirmwareFile = baseFirmwareFile;
    }

    public String getEncryptionSettingsFile() {
        return encryptionSettingsFile;
    }

    public void setEncryptionSettingsFile(String encryptionSettingsFile) {
        this.encryptionSettingsFile = encryptionSettingsFile;
    }
}
