/*
 * Android version of Connections: the wired port lookup always returns an empty list. Each
 * Bluetooth request builds a new AndroidBluetoothDeviceConnection, which registers its own
 * receivers when it is given a name.
 */
package nornelin.hardware.android;

import nornelin.content.Context;
import nornelin.hardware.Connection;
import nornelin.hardware.Connections;
import nornelin.hardware.DeviceConnection;
import nornelin.hardware.DeviceGroup;

import java.util.ArrayList;
import java.util.List;

public class AndroidConnections implements Connections {
    @Override
    public List<Connection> getPortsForVendorIdAndProductId(DeviceGroup[] vids) {
        return new ArrayList<Connection>();
    }

    @Override
    public DeviceConnection getBluetoothConnection(Context context, String deviceNameToListenFor) {
        return new AndroidBluetoothDeviceConnection(context, deviceNameToListenFor);
    }

}
