package nornelin.hardware;

import java.util.List;

/**
 * Interface to use for device connections
 */
public interface DeviceConnection {
    /**
     * Listeners receive disconnect and Bluetooth on/off callbacks.
     */
    void addConnectionListener(ConnectionListener listener);

    void removeConnectionListener(ConnectionListener listener);

    /**
     * Returns a list of connected devices. The return set includes devices of any vendor.
     *
     * @return A list of connected devices
     */
    List<String> getConnectedDevices();

    /**
     * Returns a subset of connected devices whose address starts with one of the vendor filters.
     *
     * @param vendorFilter  The vendor filter to use.
     * @return A filtered list of connected devices
     */
    List<String> getConnectedDevicesForVendor(List<String> vendorFilter);

    /**
     * Returns the name given at creation, which may be null.
     */
    String getName();

    /**
     * true turns Bluetooth on and false turns it off. Nothing happens if it is already in that
     * state.
     */
    void switchBluetooth(boolean onOff);
}
