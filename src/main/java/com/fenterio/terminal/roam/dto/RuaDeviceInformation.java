/*
 * Holds a snapshot of reader details as plain mutable properties: version strings, hardware sizes,
 * manufacture data, battery state, usage counters, two capability flags and a MAC address. Callers
 * fill it through the setters and read it back through the getters, and nothing is computed,
 * validated or converted in between. Every string starts as null and every boolean as false, so
 * code reading this object must treat null as not reported. Five further capability queries return
 * fixed answers and are not tied to any field.
 */
package com.fenterio.terminal.roam.dto;

public class RuaDeviceInformation {
    /**
     * Version strings from the SDK, device, OS, app and security layers are kept exactly as
     * supplied; nothing here parses or compares them, so any ordering of versions is left to
     * callers.
     */
    private String ruaSdkVersion = null;
    private String deviceModel = null;
    private String deviceName = null;
    private String serialNumber = null;
    private String osVersion = null;
    private String appVersion = null;
    private String securityLibVersion = null;
    private String securityModuleVersion = null;
    private String tdaVersion = null;
    private String eftlVersion = null;
    private String eftpVersion = null;
    private String digitizerVersion = null;
    /**
     * Memory sizes are text rather than numbers, so any units or formatting come from whoever sets
     * them, and arithmetic needs an explicit parse.
     */
    private String ramSize = null;
    private String flashSize = null;
    /**
     * The manufacture date is a string, not a date type; its format is whatever the setter
     * receives.
     */
    private String manufactureDate = null;
    private String manufactureId = null;
    private String manufactureSerialNumber = null;
    private String cpemType = null;
    private String paymentAppName = null;
    private String paymentAppVersion = null;
    private String fenterioConfigVersion = null;
    /**
     * Battery state and level are strings too, so a caller comparing the level against a threshold
     * must handle null and parse it first.
     */
    private String batteryChargingState = null;
    private String batteryLevel = null;
    /**
     * The usage counters are held as strings, not integers, so an empty or non-numeric value
     * passes through unchanged and null means the count was never set.
     */
    private String countMsrSwipes = null;
    private String countBadMsrSwipeReads = null;
    private String countFallbackSwipes = null;
    private String countChipInsertions = null;
    private String countPowerOns = null;
    /**
     * The only primitive fields; they default to false, so an unset flag reads the same as an
     * explicit no.
     */
    private boolean signatureCaptureSupported = false;
    private boolean capableOfPairing = false;
    /**
     * Kept as given, with no normalisation of case or separators.
     */
    private String macAddress = null;

    //-----------------------------------------------------------------------------
    // Getter/setter methods for device information

    public String getRuaSdkVersion() {
        return ruaSdkVersion;
    }

    /**
     * Each setter overwrites the stored reference without checks and each getter returns it
     * directly, so passing null clears a value back to its initial state.
     */
    public void setRuaSdkVersion(String ruaSdkVersion) {
        this.ruaSdkVersion = ruaSdkVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getSecurityLibVersion() {
        return securityLibVersion;
    }

    public void setSecurityLibVersion(String securityLibVersion) {
        this.securityLibVersion = securityLibVersion;
    }

    public String getSecurityModuleVersion() {
        return securityModuleVersion;
    }

    public void setSecurityModuleVersion(String securityModuleVersion) {
        this.securityModuleVersion = securityModuleVersion;
    }

    public String getTdaVersion() {
        return tdaVersion;
    }

    public void setTdaVersion(String tdaVersion) {
        this.tdaVersion = tdaVersion;
    }

    public String getEftlVersion() {
        return eftlVersion;
    }

    public void setEftlVersion(String eftlVersion) {
        this.eftlVersion = eftlVersion;
    }

    public String getEftpVersion() {
        return eftpVersion;
    }

    public void setEftpVersion(String eftpVersion) {
        this.eftpVersion = eftpVersion;
    }

    public String getDigitizerVersion() {
        return digitizerVersion;
    }

    public void setDigitizerVersion(String digitizerVersion) {
        this.digitizerVersion = digitizerVersion;
    }

    public String getRamSize() {
        return ramSize;
    }

    public void setRamSize(String ramSize) {
        this.ramSize = ramSize;
    }

    public String getFlashSize() {
        return flashSize;
    }

    public void setFlashSize(String flashSize) {
        this.flashSize = flashSize;
    }

    public String getManufactureDate() {
        return manufactureDate;
    }

    public void setManufactureDate(String manufactureDate) {
        this.manufactureDate = manufactureDate;
    }

    public String getManufactureId() {
        return manufactureId;
    }

    public void setManufactureId(String manufactureId) {
        this.manufactureId = manufactureId;
    }

    public String getManufactureSerialNumber() {
        return manufactureSerialNumber;
    }

    public void setManufactureSerialNumber(String manufactureSerialNumber) {
        this.manufactureSerialNumber = manufactureSerialNumber;
    }

    public String getCpemType() {
        return cpemType;
    }

    public void setCpemType(String cpemType) {
        this.cpemType = cpemType;
    }

    public String getPaymentAppName() {
        return paymentAppName;
    }

    public void setPaymentAppName(String paymentAppName) {
        this.paymentAppName = paymentAppName;
    }

    public String getPaymentAppVersion() {
        return paymentAppVersion;
    }

    public void setPaymentAppVersion(String paymentAppVersion) {
        this.paymentAppVersion = paymentAppVersion;
    }

    public String getFenterioConfigVersion() {
        return fenterioConfigVersion;
    }

    public void setFenterioConfigVersion(String fenterioConfigVersion) {
        this.fenterioConfigVersion = fenterioConfigVersion;
    }

    /**
     * The counter accessors do not follow field declaration order, but each one reads or writes
     * only the field of the same name.
     */
    public String getCountMsrSwipes() {
        return countMsrSwipes;
    }

    public void setCountMsrSwipes(String countMsrSwipes) {
        this.countMsrSwipes = countMsrSwipes;
    }

    public String getCountBadMsrSwipeReads() {
        return countBadMsrSwipeReads;
    }

    public void setCountBadMsrSwipeReads(String countBadMsrSwipeReads) {
        this.countBadMsrSwipeReads = countBadMsrSwipeReads;
    }

    public String getCountPowerOns() {
        return countPowerOns;
    }

    public void setCountPowerOns(String countPowerOns) {
        this.countPowerOns = countPowerOns;
    }

    public String getBatteryChargingState() {
        return batteryChargingState;
    }

    public void setBatteryChargingState(String batteryChargingState) {
        this.batteryChargingState = batteryChargingState;
    }

    public String getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(String batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public String getCountFallbackSwipes() {
        return countFallbackSwipes;
    }

    public void setCountFallbackSwipes(String countFallbackSwipes) {
        this.countFallbackSwipes = countFallbackSwipes;
    }

    public String getCountChipInsertions() {
        return this.countChipInsertions;
    }

    public void setCountChipInsertions(String countChipInsertions) {
        this.countChipInsertions = countChipInsertions;
    }

    /**
     * Signature capture support comes only from this stored flag, unlike the fixed supports
     * methods below.
     */
    public boolean isSignatureCaptureSupported() {
        return signatureCaptureSupported;
    }

    public void setSignatureCaptureSupported(boolean signatureCaptureSupported) {
        this.signatureCaptureSupported = signatureCaptureSupported;
    }

    /**
     * Pairing capability is likewise a stored flag that stays false until setCapableOfPairing sets
     * it.
     */
    public boolean isCapableOfPairing() {
        return capableOfPairing;
    }

    public void setCapableOfPairing(boolean capableOfPairing) {
        this.capableOfPairing = capableOfPairing;
    }

    public String getMacAddress() {
        return this.macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    //-----------------------------------------------------------------------------
    // Getter methods for device capabilities (fixed values)

    public boolean supportsMagStripeContact() {
        // Always reports true; no field or setter can change this answer.
        return true;
    }

    public boolean supportsMagStripeContactless() {
        // Returns true unconditionally, whatever the device model or any other stored field holds.
        return true;
    }

    public boolean supportsEmvContact() {
        // Returns true unconditionally; the stored version fields play no part in the result.
        return true;
    }

    public boolean supportsEmvContactless() {
        // Returns true unconditionally, so this answer cannot be switched off per instance.
        return true;
    }

    public boolean supportsManualEntry() {
        // The one capability query that always answers false; it is fixed, so filling any field
        // does not enable it.
        return false;
    }
}
