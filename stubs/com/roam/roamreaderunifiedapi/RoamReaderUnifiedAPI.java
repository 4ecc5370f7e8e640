/* Stand-in for the mobile card reader SDK (com.roam.roamreaderunifiedapi), which no registry serves: only the members the wrapper calls. */
package com.roam.roamreaderunifiedapi;

import com.roam.roamreaderunifiedapi.constants.DeviceType;

/** Entry point: the device manager for a kind of reader, and the SDK's version. */
public class RoamReaderUnifiedAPI {

    public static DeviceManager getDeviceManager(DeviceType type) {
        return null;
    }

    public static String getApiVersion() {
        return "stand-in 1.0";
    }
}
