/* Stand-in for the mobile card reader SDK (com.roam.roamreaderunifiedapi), which no registry serves: only the members the wrapper calls. */
package com.roam.roamreaderunifiedapi.data;

import com.roam.roamreaderunifiedapi.constants.CommunicationType;
import com.roam.roamreaderunifiedapi.constants.DeviceType;

/** A reader a search found, or the one to activate. */
public class Device {
    private final CommunicationType connectionType;
    private final String name;
    private final String identifier;

    public Device(DeviceType type, CommunicationType connectionType, String name, String identifier) {
        this.connectionType = connectionType;
        this.name = name;
        this.identifier = identifier;
    }

    public CommunicationType getConnectionType() {
        return connectionType;
    }

    public String getName() {
        return name;
    }

    public String getIdentifier() {
        return identifier;
    }
}
