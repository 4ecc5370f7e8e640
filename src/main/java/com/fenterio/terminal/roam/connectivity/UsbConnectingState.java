/*
 * Transient connectivity state held while a USB connection is being opened: the USB connect
 * callback moves the helper to UsbConnectedState, and a USB disconnect or error moves it to
 * DisconnectedState. Callbacks for other connection types are ignored. Requests for audio or
 * Bluetooth, or a disconnect, switch to the matching disconnecting state and reset the active
 * device, while a second USB connect request is ignored. Device searches are deferred and handed
 * back to the helper.
 */
package com.fenterio.terminal.roam.connectivity;

import android.os.Handler;

import com.fenterio.terminal.roam.ConnectivitySettings;
import com.fenterio.terminal.roam.error.RuaWrapperError;

import java.util.EnumSet;

public class UsbConnectingState implements ConnectivityState {

    @Override
    public void onEnter(RuaConnectivityHelper helper) {
        /*
         * This is a transient state while connecting is in process
         */
    }

    @Override
    public void onExit(RuaConnectivityHelper helper) {}

    @Override
    public void onConnect(RuaConnectivityHelper helper, ConnectivitySettings.ConnectivityType connectivityType) {
        // Only the USB callback completes this attempt; a connect callback for another type leaves
        // the state unchanged.
        if (connectivityType == ConnectivitySettings.ConnectivityType.USB) {
            helper.setState(new UsbConnectedState());
        }
    }

    @Override
    public void onDisconnect(RuaConnectivityHelper helper, ConnectivitySettings.ConnectivityType connectivityType) {
        if (connectivityType == ConnectivitySettings.ConnectivityType.USB) {
            helper.setState(new DisconnectedState());
        }
    }

    @Override
    public void onError(RuaConnectivityHelper helper, RuaWrapperError error, ConnectivitySettings.ConnectivityType connectivityType) {
        // An error during the attempt ends it in DisconnectedState; this method does not pass the
        // error itself on.
        if (connectivityType == ConnectivitySettings.ConnectivityType.USB) {
            helper.setState(new DisconnectedState());
        }
    }

    @Override
    public void connectToAudioDevice(RuaConnectivityHelper helper) {
        helper.setState(new DisconnectingThenAudioConnectingState());
        helper.resetActiveDevice();
    }

    @Override
    public void connectToBluetoothDevice(RuaConnectivityHelper helper, String deviceName) {
        helper.setState(new DisconnectingThenBluetoothConnectingState());
        helper.resetActiveDevice();
    }

    @Override
    public void connectToUsbDevice(RuaConnectivityHelper helper, String deviceName) {}

    @Override
    public void disconnect(RuaConnectivityHelper helper) {
        helper.setState(new UsbDisconnectingState());
        helper.resetActiveDevice();
    }

    @Override
    public void findDevices(final RuaConnectivityHelper helper, final RuaDeviceFindListener listener,
                            final EnumSet<ConnectivitySettings.ConnectivityType> connectivityTypes) {
        // Handler() with no Looper argument binds to the calling thread's Looper, so this must be
        // called on a thread that has one. After one second the search is handed back to
        // helper.findDevices with the same listener and types.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                helper.findDevices(listener, connectivityTypes);
            }

        }, 1000);
    }

    @Override
    public void cancelFind(RuaConnectivityHelper helper) {
        // do nothing
    }

    @Override
    public void findPairableDevices(RuaConnectivityHelper helper, RuaDeviceFindListener listener) {
        // No pairable search is done here; the listener only hears that the search has finished.
        listener.ruaDeviceSearchDone();
    }

    @Override
    public void pair(RuaConnectivityHelper helper, RuaDevicePairingListener listener) {
        listener.devicePairingFailed(RuaWrapperError.CommunicationError.DeviceFailedToPair);
    }

    @Override
    public void pairingFinished(RuaConnectivityHelper helper) {}

    @Override
    public void getDeviceInformation(RuaConnectivityHelper helper) {}

}
