/*
 * Capability answers are derived from the two enum sets: signature support from the options and
 * EMV support from the entry modes. The pairing and status flags are read as stored. Both sets
 * start empty, so a fresh object reports no signature and no EMV support until the setters run.
 * Only the name, the options and the derived flags can be read back here; the other strings are
 * write-only in this class. The setters keep the caller's own set, and getOptions returns the live
 * set.
 */
package com.fenterio.commerce;

import java.util.EnumSet;

/**
 * What an initialized card reader reported about itself: identity, versions, counters, the card
 * entry modes it supports and its options. Readers fill it through the setters.
 */
public class ECLCardReaderAttributes {

    private String name;
    private String model;
    private String manufacturer;
    private String manufactureDate;
    private String serialNumber;
    private String osVersion;
    private String sdkVersion;
    private String paymentAppName;
    private String paymentAppVersion;
    private String securityModuleVersion;
    private String fenterioConfigVersion;
    /**
     * Counter values are kept as the strings reported, not parsed into numbers.
     */
    private String countMsrSwipes;
    private String countBadTrack1Reads;
    private String countBadTrack2Reads;
    private String countBadTrack3Reads;
    private String countSignatures;
    private String countReboots;
    /**
     * Starts empty rather than null, so isEmvCardReader answers false instead of throwing before
     * setEntryModes is called. Passing null to setEntryModes would make isEmvCardReader throw.
     */
    private EnumSet<ECLCardEntryType> entryModes = EnumSet.noneOf(ECLCardEntryType.class);
    /**
     * Starts empty rather than null for the same reason, so isCapableOfSignature answers false
     * until options are set.
     */
    private EnumSet<ECLCardReaderOption> options = EnumSet.noneOf(ECLCardReaderOption.class);
    /**
     * Both flags are false until the reader sets them.
     */
    private boolean capableOfPairing;
    private boolean supportStatusDuringCardRead;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored set itself, so a caller that edits it changes what isCapableOfSignature
     * reports.
     */
    public EnumSet<ECLCardReaderOption> getOptions() {
        return options;
    }

    public void setOptions(EnumSet<ECLCardReaderOption> options) {
        this.options = options;
    }

    public boolean isCapableOfSignature() {
        // Example: options {SIGNATURE, GRATUITY} gives true, while {GRATUITY} alone gives false.
        return options.contains(ECLCardReaderOption.SIGNATURE);
    }

    /**
     * A reader that reads chips, by contact or contactless, is an EMV reader.
     */
    public boolean isEmvCardReader() {
        // Example: entry modes {SWIPE, EMV_PROXIMITY} give true, while {SWIPE, MSD_PROXIMITY} give
        // false, because MSD_PROXIMITY is not one of the two EMV entries.
        return entryModes.contains(ECLCardEntryType.EMV_CONTACT) || entryModes.contains(ECLCardEntryType.EMV_PROXIMITY);
    }

    /**
     * Keeps the caller's set rather than a copy, so later changes the caller makes to it show
     * through here.
     */
    public void setEntryModes(EnumSet<ECLCardEntryType> entryModes) {
        this.entryModes = entryModes;
    }

    public boolean isCapableOfPairing() {
        return capableOfPairing;
    }

    public void setCapableOfPairing(boolean capableOfPairing) {
        this.capableOfPairing = capableOfPairing;
    }

    public boolean canSupportStatusDuringCardRead() {
        return supportStatusDuringCardRead;
    }

    public void setSupportStatusDuringCardRead(boolean supportStatusDuringCardRead) {
        this.supportStatusDuringCardRead = supportStatusDuringCardRead;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setManufactureDate(String manufactureDate) {
        this.manufactureDate = manufactureDate;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setPaymentAppName(String paymentAppName) {
        this.paymentAppName = paymentAppName;
    }

    public void setPaymentAppVersion(String paymentAppVersion) {
        this.paymentAppVersion = paymentAppVersion;
    }

    public void setSecurityModuleVersion(String securityModuleVersion) {
        this.securityModuleVersion = securityModuleVersion;
    }

    public void setFenterioConfigVersion(String fenterioConfigVersion) {
        this.fenterioConfigVersion = fenterioConfigVersion;
    }

    public void setCountMsrSwipes(String countMsrSwipes) {
        this.countMsrSwipes = countMsrSwipes;
    }

    public void setCountBadTrack1Reads(String countBadTrack1Reads) {
        this.countBadTrack1Reads = countBadTrack1Reads;
    }

    public void setCountBadTrack2Reads(String countBadTrack2Reads) {
        this.countBadTrack2Reads = countBadTrack2Reads;
    }

    public void setCountBadTrack3Reads(String countBadTrack3Reads) {
        this.countBadTrack3Reads = countBadTrack3Reads;
    }

    public void setCountSignatures(String countSignatures) {
        this.countSignatures = countSignatures;
    }

    public void setCountReboots(String countReboots) {
        this.countReboots = countReboots;
    }
}
