/*
 * Receives link events tagged with their connectivity type. RuaDeviceStatusHandler forwards each
 * reader callback to every registered handler.
 */
package com.fenterio.terminal.roam.connectivity;

import com.fenterio.terminal.roam.ConnectivitySettings;

public interface DeviceConnectionStatusHandler {
    void onConnected(ConnectivitySettings.ConnectivityType connType);
    void onDisconnected(ConnectivitySettings.ConnectivityType connType);
    void onError(String errMessage, ConnectivitySettings.ConnectivityType connType);
}
