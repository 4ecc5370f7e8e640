/*
 * Waits for the current link to drop and then reconnects over USB, using the active device's
 * friendly name. Audio or Bluetooth connect requests switch to their own disconnect-then-connect
 * state before resetting the active device. Device searches are retried through the current state
 * after one second; pairable searches and pairing end at once.
 */
package com.fenterio.terminal.roam.connectivity;

import android.os.Handler;

import com.fenterio.terminal.roam.ConnectivitySettings;
import com.fenterio.terminal.roam.error.RuaWrapperError;

import java.util.EnumSet;

public class DisconnectingThenUsbConnectingState implements ConnectivityState {

    @Override
    public void onEnter(RuaConnectivityHelper context) {}

    @Override
    public void onExit(RuaConnectivityHelper context) {}

    @Override
    public void connectToAudioDevice(RuaConnectivityHelper context) {
        // State first, reset second: if resetActiveDevice reports through the helper's current
        // state, the audio reconnect handles it instead of this state.
        context.setState(new DisconnectingThenAudioConnectingState());

        context.resetActiveDevice();
    }

    @Override
    public void connectToBluetoothDevice(RuaConnectivityHelper context, String nameOfDevice) {
        // Same order as for audio. The Bluetooth reconnect later takes its device name from
        // BluetoothConnectivitySettings.
        context.setState(new DisconnectingThenBluetoothConnectingState());

        context.resetActiveDevice();
    }

    @Override
    public void connectToUsbDevice(RuaConnectivityHelper context, String nameOfDevice) {}

    @Override
    public void onConnect(RuaConnectivityHelper context, ConnectivitySettings.ConnectivityType connectivityType) {}

    @Override
    public void disconnect(RuaConnectivityHelper context) {
        // A disconnect request drops the USB reconnect, and the machine waits for the old link,
        // of whatever type, to drop.
        context.setState(new DisconnectingState());
    }

    @Override
    public void onDisconnect(RuaConnectivityHelper ruaConnectivityHelper, ConnectivitySettings.ConnectivityType connectivityType) {
        // Any disconnect type starts the USB reconnect. The state is set before setDevice, so
        // events raised by setDevice reach UsbConnectingState. The device name comes from the
        // active device. If setDevice fails, DeviceNotConnected is reported and the machine falls
        // back to Disconnected.
        ruaConnectivityHelper.setState(new UsbConnectingState());

        if (ruaConnectivityHelper.setDevice(ruaConnectivityHelper.getActiveDeviceFriendlyName()) != RuaConnectivityHelper.SET_DEVICE_RESULT.SUCCEEDED) {
            ruaConnectivityHelper.notifyConnectFailure(RuaWrapperError.CommunicationError.DeviceNotConnected);

            ruaConnectivityHelper.setState(new DisconnectedState());
        }
    }

    @Override
    public void getDeviceInformation(RuaConnectivityHelper context) {}

    @Override
    public void findDevices(final RuaConnectivityHelper context, final RuaDeviceFindListener listener, final EnumSet<ConnectivitySettings.ConnectivityType> connectivityTypes) {
        // Re-dispatches after one second to the state then current. While the reconnect is still
        // pending, the call lands here again and is posted anew.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                context.getState().findDevices(context, listener, connectivityTypes);
            }
        }, 1000);
    }

    @Override
    public void cancelFind(RuaConnectivityHelper context) {}

    @Override
    public void findPairableDevices(final RuaConnectivityHelper context, final RuaDeviceFindListener listener) {
        // Ends the pairable search with no device reported. The pair method below fails with
        // DeviceNotConnected, and both answer this way as long as the reconnect is pending.
        listener.ruaDeviceSearchDone();
    }

    @Override
    public void pair(RuaConnectivityHelper context, RuaDevicePairingListener listener) {
        listener.devicePairingFailed(RuaWrapperError.CommunicationError.DeviceNotConnected);
    }

    @Override
    public void pairingFinished(RuaConnectivityHelper context) {}

    @Override
    public void onError(RuaConnectivityHelper context, RuaWrapperError error, ConnectivitySettings.ConnectivityType connectivityType) {

    }
}
