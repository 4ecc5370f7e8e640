/*
 * Describes a USB CDC serial terminal link. A static block turns rba.properties into DeviceGroups
 * of vendor and product ids. When auto-detect is off, retrieveConnectionInformation asks
 * Connections for ports matching those groups, and refreshConnectionInformation moves the next
 * port into comPort. convertToCommSettings either requests SDK auto-detection or sets fixed serial
 * parameters on comPort, and connectionExhausted is true once the port list is empty or was never
 * fetched.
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

import nornelin.hardware.Connection;
import nornelin.hardware.Connections;
import nornelin.hardware.DeviceGroup;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsbCdcConnectivitySettings extends ConnectivitySettings {

    private static final Logger logger = LoggerFactory.getLogger(UsbCdcConnectivitySettings.class);

    private static final List<DeviceGroup> deviceGroups;

    static {
        Properties properties = new Properties();
        deviceGroups = new ArrayList<DeviceGroup>();
        InputStream inputStream = null;
        try {
            inputStream = IngenicoRbaWrapper.class.getClassLoader().getResourceAsStream("rba.properties");
            if (inputStream != null) {
                properties.load(inputStream);
                Enumeration<?> propKeys = properties.propertyNames();
                while (propKeys.hasMoreElements()) {
                    // Each key is a hex vendor id and its value a comma list of hex product ids;
                    // for example 1a2b=0010,0020 gives vendor 6699 with products 16 and 32.
                    String vendorId = (String) propKeys.nextElement();
                    try {
                        DeviceGroup deviceGroup = new DeviceGroup(Integer.parseInt(vendorId, 16));
                        String ids = properties.getProperty(vendorId);
                        StringTokenizer productIds = new StringTokenizer(ids, ",");
                        while (productIds.hasMoreTokens()) {
                            deviceGroup.addProductId(Integer.parseInt(productIds.nextToken(), 16));
                        }

                        // An empty value yields no product ids, and such groups are not added.
                        if (!deviceGroup.getProductIds().isEmpty()) {
                            deviceGroups.add(deviceGroup);
                        }
                    } catch (NumberFormatException e) {
                        logger.info("bad format in rba properties", e);
                    }
                }

            }
        } catch (IOException e) {
            logger.info("failed to load rba properties", e);
        } finally {
            FileUtil.closeInputStream(inputStream);
        }
    }

    private List<Connection> connectedPorts;

    /**
     * Null means no port is known; convertToCommSettings then falls back to auto-detection.
     */
    private String comPort = null;

    public UsbCdcConnectivitySettings(boolean autoDetect, String comPort) {
        super(autoDetect, RbaConnectionMethod.USB_CDC);
        this.comPort = comPort;
    }

    @Override
    public boolean connectionExhausted() {
        // With auto-detect on, connectedPorts is never filled, so this is then always true.
        return connectedPorts == null || connectedPorts.isEmpty();
    }

    @Override
    public Comm_Settings convertToCommSettings(IngenicoConfigurationHelper ingenicoConfigurationHelper, Logger eclLogger) {
        Comm_Settings commSettings = new Comm_Settings();
        commSettings.Interface_id = 1;
        if (useAutoDetect()) {
            commSettings.AutoDetect = 1;
        } else {
            if (comPort != null) {
                commSettings.AutoDetect = 0;
                // A known port gets fixed serial settings of 115200 baud, 8 data bits and 1 stop
                // bit, with parity and flow control set to 0.
                commSettings.BaudRate = 115200;
                commSettings.DataBits = 8;
                commSettings.Parity = 0;
                commSettings.StopBits = 1;
                commSettings.FlowControl = 0;
                commSettings.Com_Port = comPort;
            } else {
                commSettings.AutoDetect = 1;
            }
        }
        return commSettings;
    }

    @Override
    public boolean isSameAsConfiguration() {
        ECLConnectionConfiguration config = ECLConnectionConfiguration.getInstance();
        // Any non-INET configuration counts as a match; the port is not compared.
        return config.getMethod() != ECLConnectionMethod.INET;
    }

    @Override
    public void refreshConnectionInformation() {
        if (connectedPorts != null && connectedPorts.size() != 0) {
            // Removing the final entry makes connectionExhausted true while comPort still holds
            // that port.
            comPort = connectedPorts.remove(0).getPort();
        }
    }

    @Override
    public void retrieveConnectionInformation(Connections connections) {
        if (!useAutoDetect() && connections != null) {
            // Skipped in auto-detect mode and when connections is null; either case keeps any
            // earlier list.
            connectedPorts = connections.getPortsForVendorIdAndProductId(deviceGroups.toArray(new DeviceGroup[0]));
        }
    }

}
