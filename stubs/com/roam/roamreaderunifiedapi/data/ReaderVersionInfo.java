/* Stand-in for the mobile card reader SDK (com.roam.roamreaderunifiedapi), which no registry serves: only the members the wrapper calls. */
package com.roam.roamreaderunifiedapi.data;

import java.util.List;

/** What the reader reports for a ReadVersion command. */
public class ReaderVersionInfo {
    private final String productSerialNumber;
    private final String emvKernelVersion;
    private final String bluetoothMacAddress;
    private final List<FileVersionInfo> userFileVersions;
    private final FileVersionInfo controlFileVersion;

    public ReaderVersionInfo(String productSerialNumber, String emvKernelVersion, String bluetoothMacAddress,
            List<FileVersionInfo> userFileVersions, FileVersionInfo controlFileVersion) {
        this.productSerialNumber = productSerialNumber;
        this.emvKernelVersion = emvKernelVersion;
        this.bluetoothMacAddress = bluetoothMacAddress;
        this.userFileVersions = userFileVersions;
        this.controlFileVersion = controlFileVersion;
    }

    public String getProductSerialNumber() {
        return productSerialNumber;
    }

    public String getEmvKernelVersion() {
        return emvKernelVersion;
    }

    public String getBluetoothMacAddress() {
        return bluetoothMacAddress;
    }

    public List<FileVersionInfo> getUserFileVersions() {
        return userFileVersions;
    }

    public FileVersionInfo getControlFileVersion() {
        return controlFileVersion;
    }
}
