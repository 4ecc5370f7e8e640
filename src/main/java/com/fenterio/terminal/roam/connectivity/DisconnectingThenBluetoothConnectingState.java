/*
 * Waits for the current link to drop and then connects to the Bluetooth device named in the
 * helper's connectivity settings. Audio or USB connect requests hand over to their own
 * disconnect-then-connect state and reset the active device, while repeat Bluetooth requests and
 * connect events are ignored. Device searches are retried through the current state after one
 * second. Pairable searches and pairing are refused at once.
 */
package com.fenterio.terminal.roam.connectivity;

import android.os.Handler;

import com.fenterio.terminal.roam.ConnectivitySettings;
import com.fenterio.terminal.roam.error.RuaWrapperError;

import java.util.EnumSet;

public class DisconnectingThenBluetoothConnectingState implements ConnectivityState {

    @Override
    public void onEnter(RuaConnectivityHelper context) {}

    @Override
    public void onExit(RuaConnectivityHelper context) {}

    @Override
    public void connectToAudioDevice(RuaConnectivityHelper context) {
        // The state changes before resetActiveDevice runs. If the reset dispatches an event
        // through the helper's current state, the audio reconnect handles it.
        context.setState(new DisconnectingThenAudioConnectingState());

        context.resetActiveDevice();
    }

    @Override
    public void connectToBluetoothDevice(RuaConnectivityHelper context, String nameOfDevice) {}

    @Override
    public void connectToUsbDevice(RuaConnectivityHelper context, String nameOfDevice) {
        context.setState(new DisconnectingThenUsbConnectingState());

        context.resetActiveDevice();
    }

    @Override
    public void onConnect(RuaConnectivityHelper context, ConnectivitySettings.ConnectivityType connectivityType) {}

    @Override
    public void disconnect(RuaConnectivityHelper context) {
        context.setState(new DisconnectingState());
    }

    @Override
    public void onDisconnect(RuaConnectivityHelper context, ConnectivitySettings.ConnectivityType connectivityType) {
        // The link that drops may be of any type: USB or audio when switching to Bluetooth.
        ConnectivitySettings connSettings = context.getConnectivitySettings();

        // Only BluetoothConnectivitySettings carries a device name. Null or any other settings
        // type fails the connect with InvalidOperationParameters and returns the machine to
        // Disconnected.
        if((connSettings == null) || !(connSettings instanceof BluetoothConnectivitySettings)) {
            context.notifyConnectFailure(RuaWrapperError.GeneralError.InvalidOperationParameters);

            context.setState(new DisconnectedState());

            return;
        }

        // The stored name is passed on as it stands, including null when the Context constructor
        // was used and no name was set. A failed selection reports DeviceNotConnected.
        if(context.setDevice(((BluetoothConnectivitySettings)connSettings).getDeviceName()) != RuaConnectivityHelper.SET_DEVICE_RESULT.SUCCEEDED) {
            context.notifyConnectFailure(RuaWrapperError.CommunicationError.DeviceNotConnected);

            context.setState(new DisconnectedState());
        } else {
            context.setState(new BluetoothConnectingState());
        }
    }

    @Override
    public void getDeviceInformation(RuaConnectivityHelper context) {}

    @Override
    public void findDevices(final RuaConnectivityHelper context, final RuaDeviceFindListener listener, final EnumSet<ConnectivitySettings.ConnectivityType> connectivityTypes) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Retries one second later through whatever state is then current. A search
                // requested mid-reconnect therefore runs once this state has been left, or is
                // posted again if it has not.
                context.getState().findDevices(context, listener, connectivityTypes);
            }
        }, 1000);
    }

    @Override
    public void cancelFind(RuaConnectivityHelper context) {}

    @Override
    public void findPairableDevices(final RuaConnectivityHelper context, final RuaDeviceFindListener listener) {
        // Pairable search and pairing are refused here, unlike in the audio reconnect state, which
        // defers them.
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
