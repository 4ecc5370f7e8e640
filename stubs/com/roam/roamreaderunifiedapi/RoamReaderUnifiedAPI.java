/* Stand-in for the mobile card reader SDK (com.roam.roamreaderunifiedapi), which no registry serves: only the members the wrapper calls. */
package com.roam.roamreaderunifiedapi;

import com.roam.roamreaderunifiedapi.constants.DeviceType;

import java.util.EnumMap;
import java.util.Map;

/** Entry point: the device manager for a kind of reader, and the SDK's version. */
public class RoamReaderUnifiedAPI {
    private static final Map<DeviceType, DeviceManager> MANAGERS = new EnumMap<>(DeviceType.class);

    /** One manager per kind of reader for the life of the process; the reader it plays is in StandInReader. */
    public static synchronized DeviceManager getDeviceManager(DeviceType type) {
        return MANAGERS.computeIfAbsent(type, StandInReader::new);
    }

    public static String getApiVersion() {
        return "stand-in 1.0";
    }
}
