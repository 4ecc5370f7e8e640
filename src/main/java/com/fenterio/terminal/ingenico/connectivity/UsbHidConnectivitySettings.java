/*
 * Describes a USB HID terminal link that needs no port or address. A volatile exhausted flag gives
 * one attempt per cycle: retrieveConnectionInformation clears it, refreshConnectionInformation
 * sets it, and connectionExhausted reports it, so a caller must retrieve again before a second
 * try.
 */
package com.fenterio.terminal.ingenico.connectivity;

import com.fenterio.commerce.datatype.ECLConnectionConfiguration;
import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.RbaConnectionMethod;
import com.alnolix.rba_sdk.Comm_Settings;

import nornelin.hardware.Connections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsbHidConnectivitySettings extends ConnectivitySettings {

    private static final Logger logger = LoggerFactory.getLogger(UsbHidConnectivitySettings.class);

    /**
     * volatile so a value set on one thread is seen by another thread calling connectionExhausted.
     */
    private volatile boolean exhausted = false;

    public UsbHidConnectivitySettings(boolean autoDetect) {
        super(autoDetect, RbaConnectionMethod.USB_HID);
    }

    @Override
    public Comm_Settings convertToCommSettings(IngenicoConfigurationHelper ingenicoConfigurationHelper, Logger eclLogger) {
        Comm_Settings commSettings = new Comm_Settings();
        commSettings.Interface_id = 2;
        // Without auto-detect, AutoDetect keeps whatever default Comm_Settings gives it.
        if (useAutoDetect()) {
            commSettings.AutoDetect = 1;
        }
        return commSettings;
    }

    @Override
    public boolean connectionExhausted() {
        return exhausted;
    }

    @Override
    public boolean isSameAsConfiguration() {
        ECLConnectionConfiguration config = ECLConnectionConfiguration.getInstance();
        // Any non-INET configuration counts as a match.
        return config.getMethod() != ECLConnectionMethod.INET;
    }

    @Override
    public void refreshConnectionInformation() {
        exhausted = true;
    }

    @Override
    public void retrieveConnectionInformation(Connections connections) {
        exhausted = false;
    }

}
