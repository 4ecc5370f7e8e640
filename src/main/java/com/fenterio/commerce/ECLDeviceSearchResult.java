/*
 * Collects the connection types under which one named device was found during a search. The set
 * starts empty and grows through addConnectionType, and adding a type already present leaves it
 * unchanged. getConnectionTypes hands out the live set, not a copy.
 */
package com.fenterio.commerce;

import java.util.EnumSet;

public class ECLDeviceSearchResult {
    private String name;
    private EnumSet<ECLDeviceConnectionType> connectionTypes;

    public ECLDeviceSearchResult(String deviceName) {
        name = deviceName;
        connectionTypes = EnumSet.noneOf(ECLDeviceConnectionType.class);
    }

    public void addConnectionType(ECLDeviceConnectionType connectionType) {
        connectionTypes.add(connectionType);
    }

    public EnumSet<ECLDeviceConnectionType> getConnectionTypes() {
        return connectionTypes;
    }

    /**
     * @return the deviceName
     */
    public String getName() {
        return name;
    }

}
