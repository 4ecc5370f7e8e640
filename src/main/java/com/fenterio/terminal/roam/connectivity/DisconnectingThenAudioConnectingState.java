/*
 * Waits for the current link to drop and then reconnects to the wired audio device. A Bluetooth or
 * USB connect request resets the active device and hands over to the matching
 * disconnect-then-connect state, and a plain disconnect abandons the reconnect. Find and pair
 * requests are re-issued after one second, and connect, error and information events are ignored.
 */
package com.fenterio.terminal.roam.connectivity;

import android.os.Handler;

import com.fenterio.terminal.roam.ConnectivitySettings;
import com.fenterio.terminal.roam.error.RuaWrapperError;

import java.util.EnumSet;

public class DisconnectingThenAudioConnectingState implements ConnectivityState {

    @Override
    public void onEnter(RuaConnectivityHelper context) {}

    @Override
    public void onExit(RuaConnectivityHelper context) {}

    @Override
    public void connectToAudioDevice(RuaConnectivityHelper context) {
        /*
        Just ignore this call.
         */
    }

    @Override
    public void connectToBluetoothDevice(RuaConnectivityHelper context, String nameOfDevice) {
        // The reset happens before the switch, and the Bluetooth reconnect state then receives the
        // next drop event in place of the audio reconnect.
        context.resetActiveDevice();

        context.setState(new DisconnectingThenBluetoothConnectingState());
    }

    @Override
    public void connectToUsbDevice(RuaConnectivityHelper context, String nameOfDevice) {
        context.resetActiveDevice();

        context.setState(new DisconnectingThenUsbConnectingState());
    }

    @Override
    public void onConnect(RuaConnectivityHelper context, ConnectivitySettings.ConnectivityType connectivityType) {}

    @Override
    public void disconnect(RuaConnectivityHelper context) {
        // A disconnect request drops the audio reconnect. The machine then waits for the old
        // link, of whatever type, to drop.
        context.setState(new DisconnectingState());
    }

    @Override
    public void onDisconnect(RuaConnectivityHelper context, ConnectivitySettings.ConnectivityType connectivityType) {
        // If the headset was unplugged meanwhile, the machine ends in Disconnected. Otherwise the
        // audio device is selected and connecting starts only if selection succeeds; otherwise
        // DeviceNotConnected is reported and the machine ends in Disconnected.
        if(!context.isWiredHeadsetConnected()) {
            context.setState(new DisconnectedState());
        } else if(context.setDevice("RP457c Audio") == RuaConnectivityHelper.SET_DEVICE_RESULT.SUCCEEDED) {
            context.setState(new AudioConnectingState());
        } else {
            context.notifyConnectFailure(RuaWrapperError.CommunicationError.DeviceNotConnected);

            context.setState(new DisconnectedState());
        }
    }

    @Override
    public void getDeviceInformation(RuaConnectivityHelper context) {}

    @Override
    public void findDevices(final RuaConnectivityHelper context, final RuaDeviceFindListener listener, final EnumSet<ConnectivitySettings.ConnectivityType> connectivityTypes) {
        // Unlike pair and findPairableDevices, this re-enters through context.findDevices rather
        // than the current state, one second later on the calling thread's Looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                context.findDevices(listener, connectivityTypes);
            }
        }, 1000);
    }

    @Override
    public void cancelFind(RuaConnectivityHelper context) {}

    @Override
    public void findPairableDevices(final RuaConnectivityHelper context, final RuaDeviceFindListener listener) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Re-dispatches to the state current after one second. If the machine is still
                // here, the request is posted again, repeating every second until the state
                // changes.
                context.getState().findPairableDevices(context, listener);
            }
        }, 1000);
    }

    @Override
    public void pair(final RuaConnectivityHelper context, final RuaDevicePairingListener listener) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Same one-second deferral as findPairableDevices: pairing is retried until the
                // reconnect has left this state.
                context.getState().pair(context, listener);
            }
        }, 1000);
    }

    @Override
    public void pairingFinished(RuaConnectivityHelper context) {}

    @Override
    public void onError(RuaConnectivityHelper context, RuaWrapperError error, ConnectivitySettings.ConnectivityType connectivityType) {

    }
}
