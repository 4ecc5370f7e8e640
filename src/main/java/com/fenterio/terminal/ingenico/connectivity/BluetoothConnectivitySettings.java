/*
 * Describes a Bluetooth terminal link for the connectivity framework. A static block loads vendor
 * ids once from bluetooth.properties. retrieveConnectionInformation then asks Connections for the
 * connected devices of those vendors, and each refreshConnectionInformation call moves the next
 * name into deviceName. convertToCommSettings passes that name to the SDK, and connectionExhausted
 * reports true once the device list is empty or was never filled.
 */
package com.fenterio.terminal.ingenico.connectivity;

import com.fenterio.commerce.datatype.ECLConnectionConfiguration;
import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.RbaConnectionMethod;
import com.fenterio.terminal.ingenico.util.FileUtil;
import com.alnolix.rba_sdk.Comm_Settings;

import nornelin.content.Context;
import nornelin.hardware.Connections;
import nornelin.hardware.DeviceConnection;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BluetoothConnectivitySettings extends ConnectivitySettings {

    private static final Logger logger = LoggerFactory.getLogger(BluetoothConnectivitySettings.class);

    /**
     * Filled only by the static block below; if the resource is missing or fails to load it stays
     * empty, and findConnectedDevices then skips the device query.
     */
    private static final List<String> vendorIds;

    private static final String vendorsKey = "vendors";

    private List<String> availableDevices;
    private Context context;

    private String deviceName;

    static {
        Properties properties = new Properties();
        vendorIds = new ArrayList<String>();
        InputStream inputStream = null;
        try {
            inputStream = IngenicoRbaWrapper.class.getClassLoader().getResourceAsStream("bluetooth.properties");
            if (inputStream != null) {
                properties.load(inputStream);
                Enumeration<?> propKeys = properties.propertyNames();
                while (propKeys.hasMoreElements()) {
                    String key = (String) propKeys.nextElement();
                    // The key is matched ignoring case, so keys differing only in case all
                    // contribute; tokens are split on commas only and not trimmed, so "a, b"
                    // yields "a" and " b".
                    if (key.equalsIgnoreCase(vendorsKey)) {
                        String vendorList = properties.getProperty(key);
                        StringTokenizer vendorsTokenized = new StringTokenizer(vendorList, ",");
                        while (vendorsTokenized.hasMoreTokens()) {
                            vendorIds.add(vendorsTokenized.nextToken());
                        }
                    }
                }
            }
        } catch (IOException e) {
            logger.info("failed to load bluetooth properties", e);
        } finally {
            FileUtil.closeInputStream(inputStream);
        }
    }

    /**
     * Leaves context null, so retrieveConnectionInformation never looks up devices and
     * connectionExhausted stays true.
     */
    public BluetoothConnectivitySettings(boolean autoDetect, String deviceName) {
        super(autoDetect, RbaConnectionMethod.BLUETOOTH);
        this.deviceName = deviceName;
    }

    public BluetoothConnectivitySettings(Context context) {
        super(false, RbaConnectionMethod.BLUETOOTH);
        this.context = context;
    }

    @Override
    public boolean connectionExhausted() {
        return availableDevices == null || availableDevices.isEmpty();
    }

    @Override
    public boolean isBluetooth() {
        return true;
    }

    @Override
    public Comm_Settings convertToCommSettings(IngenicoConfigurationHelper ingenicoConfigurationHelper, Logger eclLogger) {
        Comm_Settings commSettings = new Comm_Settings();
        commSettings.Interface_id = 3;
        // AutoDetect is 0 here whatever flag reached the superclass, so the SDK gets only BT_Name,
        // which is null if no name was given or refreshed.
        commSettings.AutoDetect = 0;
        commSettings.BT_Name = deviceName;
        return commSettings;
    }

    @Override
    public boolean isSameAsConfiguration() {
        ECLConnectionConfiguration config = ECLConnectionConfiguration.getInstance();
        // Any non-INET configuration counts as a match; the device name is not compared.
        return config.getMethod() != ECLConnectionMethod.INET;
    }

    @Override
    public void refreshConnectionInformation() {
        if (availableDevices != null && !availableDevices.isEmpty()) {
            // Taking the last entry empties the list, so connectionExhausted reports true while
            // deviceName still holds that last device.
            deviceName = availableDevices.remove(0);
        }
    }

    @Override
    public void retrieveConnectionInformation(Connections connections) {
        if (connections != null && context != null) {
            availableDevices = findConnectedDevices(connections);
        }
    }

    private List<String> findConnectedDevices(Connections connections) {
        List<String> availableDevices = new ArrayList<String>();
        if (connections != null && context != null) {
            // deviceName here is the current name, which is null for the Context constructor
            // before any refresh.
            DeviceConnection deviceConnection = connections.getBluetoothConnection(context, deviceName);
            if (deviceConnection != null && vendorIds != null && !vendorIds.isEmpty()) {
                // The vendor query replaces the empty default; with no connection or no vendor ids
                // the empty list is returned, making connectionExhausted true.
                availableDevices = deviceConnection.getConnectedDevicesForVendor(vendorIds);
            }
        }
        return availableDevices;
    }

}
