/*
 * Plain mutable holder describing a configuration bundle: version, branding, EMV key date,
 * supported languages, configuration parameters, files to update or delete, minimum app version,
 * pre-firmware files, base firmware file and encryption settings file. It does no parsing or
 * validation; whoever builds it fills the fields through the setters and readers take them back
 * through the getters.
 */
package com.fenterio.terminal.ingenico.util;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationBundleManifest {

    /**
     * Version values are held as plain text; nothing in this class compares or parses them.
     */
    private String version;

    private String branding;

    private String emvKeyDate;

    /**
     * Null until setSupportedLanguages is called, unlike the list fields, which start empty.
     */
    private IngenicoSupportedLanguages supportedLanguages;

    /**
     * Each list field starts as an empty ArrayList, so its getter returns a non-null list until a
     * setter is handed null.
     */
    private List<IngenicoConfigurationParameter> configurationParameters = new ArrayList<>();

    private List<String> filesToUpdate = new ArrayList<>();

    private List<String> filesToDelete = new ArrayList<>();

    private String minimumAppVersion;

    private List<String> preFirmwareUpdateFiles = new ArrayList<>();

    private String baseFirmwareFile;

    private String encryptionSettingsFile;

    /**
     * Returns the stored list itself, so callers adding or removing entries change this manifest.
     */
    public List<String> getFilesToDelete() {
        return filesToDelete;
    }

    /**
     * Keeps the caller's list reference instead of copying it, so later changes to that list show
     * up here.
     */
    public void setFilesToDelete(List<String> filesToDelete) {
        this.filesToDelete = filesToDelete;
    }

    public String getVersion() {
        return version;
    }

    public String getBranding() {
        return branding;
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

    public void setBranding(String branding) {
        this.branding = branding;
    }

    public IngenicoSupportedLanguages getSupportedLanguages() {
        return supportedLanguages;
    }

    public List<IngenicoConfigurationParameter> getConfigurationParameters() {
        return configurationParameters;
    }

    public void setSupportedLanguages(IngenicoSupportedLanguages supportedLanguages) {
        this.supportedLanguages = supportedLanguages;
    }

    public void setConfigurationParameters(List<IngenicoConfigurationParameter> configurationParameters) {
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

    public List<String> getPreFirmwareUpdateFiles() {
        return preFirmwareUpdateFiles;
    }

    public void setPreFirmwareUpdateFiles(List<String> preFirmwareUpdateFiles) {
        this.preFirmwareUpdateFiles = preFirmwareUpdateFiles;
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
