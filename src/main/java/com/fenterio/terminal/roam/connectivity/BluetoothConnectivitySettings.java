/*
 * Holds Bluetooth connection settings for the base settings class, always typed BLUETOOTH: either
 * a connect flag with the target device name, or a Context with the flag false.
 */
package com.fenterio.terminal.roam.connectivity;

import com.fenterio.terminal.roam.ConnectivitySettings;

import nornelin.content.Context;

public class BluetoothConnectivitySettings extends ConnectivitySettings {
    private Context context;
    private String deviceName;

    public BluetoothConnectivitySettings(boolean connectTo, String deviceName) {
        super(connectTo, ConnectivitySettings.ConnectivityType.BLUETOOTH);
        this.deviceName = deviceName;
    }

    /**
     * This form leaves deviceName null until setDeviceName is called.
     * DisconnectingThenBluetoothConnectingState reads the name from these settings.
     */
    public BluetoothConnectivitySettings(Context context) {
        super(false, ConnectivitySettings.ConnectivityType.BLUETOOTH);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
