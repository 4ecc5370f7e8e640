package nornelin.hardware;

import nornelin.content.Context;

import java.util.List;

/**
 * Interface that define how to get connections
 */
public interface Connections {
    /**
     * Filter this results of this method by name to locate the desired port
     * @param vids List of Device Vendor and Product IDs (VPIDs) to scan for
     */
    List<Connection> getPortsForVendorIdAndProductId(DeviceGroup[] vids);

    /**
     * Events are reported only for the device with this name. Other devices' events are ignored.
     */
    DeviceConnection getBluetoothConnection(Context context, String deviceNameToListenFor);
}
