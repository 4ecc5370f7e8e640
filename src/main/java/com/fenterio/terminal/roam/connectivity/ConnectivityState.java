/*
 * Defines one state of the connectivity state machine. Every method receives the
 * RuaConnectivityHelper, which forwards both caller requests (connect, disconnect, find, pair) and
 * link events (onConnect, onDisconnect, onError) to its current state. Implementations move the
 * machine by passing a new state instance to context.setState.
 */
package com.fenterio.terminal.roam.connectivity;

import com.fenterio.terminal.roam.ConnectivitySettings;
import com.fenterio.terminal.roam.error.RuaWrapperError;

import java.util.EnumSet;

public interface ConnectivityState {
    void onEnter(RuaConnectivityHelper context);
    void onExit(RuaConnectivityHelper context);

    void connectToAudioDevice(RuaConnectivityHelper context);
    void connectToBluetoothDevice(RuaConnectivityHelper context, String deviceName);
    void connectToUsbDevice(RuaConnectivityHelper context, String deviceName);
    void onConnect(RuaConnectivityHelper context, ConnectivitySettings.ConnectivityType connectivityType);

    void disconnect(RuaConnectivityHelper context);
    void onDisconnect(RuaConnectivityHelper context, ConnectivitySettings.ConnectivityType connectivityType);

    void getDeviceInformation(RuaConnectivityHelper context);

    /**
     * connType names the link types to search. When no audio device is selected, DisconnectedState
     * searches USB and Bluetooth whatever this set holds.
     */
    void findDevices(RuaConnectivityHelper context, RuaDeviceFindListener listener, EnumSet<ConnectivitySettings.ConnectivityType> connType);
    void cancelFind(RuaConnectivityHelper context);

    void findPairableDevices(RuaConnectivityHelper context, RuaDeviceFindListener listener);

    void pair(RuaConnectivityHelper context, RuaDevicePairingListener listener);
    void pairingFinished(RuaConnectivityHelper context);

    void onError(RuaConnectivityHelper context, RuaWrapperError error, ConnectivitySettings.ConnectivityType connectivityType);
}
