/*
 * State while a Bluetooth reader link is being opened. Audio or USB connect requests and explicit
 * disconnects tear the attempt down through a disconnecting state. Searches are retried one second
 * later, pairable-device searches end empty and pair requests fail. A BLUETOOTH connect event
 * moves to BluetoothConnectedState, a BLUETOOTH error or disconnect moves to DisconnectedState,
 * and events for other connection types are left alone.
 */
package com.fenterio.terminal.roam.connectivity;

import android.os.Handler;

import com.fenterio.terminal.roam.ConnectivitySettings;
import com.fenterio.terminal.roam.error.RuaWrapperError;

import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BluetoothConnectingState implements ConnectivityState {

    private static final Logger logger = LoggerFactory.getLogger(BluetoothConnectingState.class);

    @Override
    public void cancelFind(RuaConnectivityHelper helper) {

    }

    @Override
    public void connectToAudioDevice(RuaConnectivityHelper helper) {
        // disconnect then connect using new device
        helper.setState(new DisconnectingThenAudioConnectingState());
        // The state is set before resetActiveDevice, so the disconnect that follows the reset
        // reaches the state that will open the audio link.
        helper.resetActiveDevice();
    }

    /**
     * A further Bluetooth connect during the attempt is ignored, with no callback to the caller.
     */
    @Override
    public void connectToBluetoothDevice(final RuaConnectivityHelper helper, String deviceName) {

    }

    @Override
    public void connectToUsbDevice(RuaConnectivityHelper helper, String modelName) {
        // disconnect then connect using new device
        helper.setState(new DisconnectingThenUsbConnectingState());
        // The state is set before resetActiveDevice, so the disconnect that follows reaches the
        // state that will open the USB link.
        helper.resetActiveDevice();
    }

    @Override
    public void disconnect(RuaConnectivityHelper helper) {
        helper.setState(new BluetoothDisconnectingState());
        helper.resetActiveDevice();
    }

    /**
     * new Handler() binds to the calling thread's looper. After 1000 ms the search is re-issued
     * through the helper with the same listener and connection types.
     */
    @Override
    public void findDevices(final RuaConnectivityHelper helper, final RuaDeviceFindListener listener,
                            final EnumSet<ConnectivitySettings.ConnectivityType> allowedConnectionTypes) {
        // still connecting, re-search in 1 second
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // searching
                helper.findDevices(listener, allowedConnectionTypes);
            }
        }, 1000);
    }

    @Override
    public void findPairableDevices(RuaConnectivityHelper helper, RuaDeviceFindListener listener) {
        // No pairable devices are offered while connecting; the search ends at once.
        listener.ruaDeviceSearchDone();
    }

    @Override
    public void getDeviceInformation(RuaConnectivityHelper helper) {

    }

    @Override
    public void onConnect(RuaConnectivityHelper helper, ConnectivitySettings.ConnectivityType connectivityType) {
        if (connectivityType!= ConnectivitySettings.ConnectivityType.BLUETOOTH) return;

        // move to connected state
        helper.setState(new BluetoothConnectedState());
    }

    @Override
    public void onError(RuaConnectivityHelper helper, RuaWrapperError error, ConnectivitySettings.ConnectivityType connectivityType) {
        if (connectivityType!= ConnectivitySettings.ConnectivityType.BLUETOOTH) return;

        // unable to connect, move to disconnected state
        helper.setState(new DisconnectedState());
    }

    @Override
    public void onDisconnect(RuaConnectivityHelper helper, ConnectivitySettings.ConnectivityType connectivityType) {
        // Disconnects of other connection types are only logged, so a non-Bluetooth disconnect
        // does not cancel this attempt.
        if (connectivityType!= ConnectivitySettings.ConnectivityType.BLUETOOTH) {
            logger.debug("onDisconnect for AUDIO but we are connecting for BT");
            return;
        }

        // disconnected, move to disconnected state
        helper.setState(new DisconnectedState());
    }

    @Override
    public void pair(RuaConnectivityHelper helper, RuaDevicePairingListener listener) {
        // pair fails, in process of connecting
        listener.devicePairingFailed(RuaWrapperError.CommunicationError.DeviceFailedToPair);
    }

    @Override
    public void pairingFinished(RuaConnectivityHelper helper) {

    }

    @Override
    public void onEnter(RuaConnectivityHelper helper) {

    }

    @Override
    public void onExit(RuaConnectivityHelper helper) {

    }

}
