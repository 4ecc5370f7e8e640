/*
 * Instances are entered while a disconnect is pending, and BluetoothDisconnectingState narrows
 * onDisconnect to Bluetooth events. Pairing requests are deferred and retried, pairable-device
 * searches end at once, and disconnect, error and information requests are no-ops.
 */
package com.fenterio.terminal.roam.connectivity;

import android.os.Handler;

import com.fenterio.terminal.roam.ConnectivitySettings;
import com.fenterio.terminal.roam.error.RuaWrapperError;

import java.util.EnumSet;

/**
 * Waits for a link of any type to drop; the subclasses wait for their own type. Audio and USB
 * connect requests switch to the matching disconnect-then-connect state. Bluetooth connect, find
 * and connect events are ignored.
 */
public class DisconnectingState implements ConnectivityState {
    @Override
    public void onEnter(RuaConnectivityHelper context) {}

    @Override
    public void onExit(RuaConnectivityHelper context) {}

    @Override
    public void connectToAudioDevice(RuaConnectivityHelper context) {
        context.setState(new DisconnectingThenAudioConnectingState());
    }

    @Override
    public void connectToBluetoothDevice(RuaConnectivityHelper context, String nameOfDevice) {

    }

    @Override
    public void connectToUsbDevice(RuaConnectivityHelper context, String nameOfDevice) {
        context.setState(new DisconnectingThenUsbConnectingState());
    }

    @Override
    public void onConnect(RuaConnectivityHelper context, ConnectivitySettings.ConnectivityType connectivityType) {
    }

    @Override
    public void disconnect(RuaConnectivityHelper context) {
    }

    @Override
    public void onDisconnect(RuaConnectivityHelper context, ConnectivitySettings.ConnectivityType connectivityType) {
        // Any drop, whatever its type, ends the wait in DisconnectedState, whose entry clears
        // device information and reports the disconnect.
        context.setState(new DisconnectedState());
    }

    @Override
    public void getDeviceInformation(RuaConnectivityHelper context) {}

    @Override
    public void findDevices(RuaConnectivityHelper context, RuaDeviceFindListener listener, EnumSet<ConnectivitySettings.ConnectivityType> connectivityTypes) {
    }

    @Override
    public void cancelFind(RuaConnectivityHelper context) {}

    @Override
    public void findPairableDevices(RuaConnectivityHelper context, RuaDeviceFindListener listener) {
        // Ends the pairable search at once with no device reported.
        listener.ruaDeviceSearchDone();
    }

    @Override
    public void pair(final RuaConnectivityHelper context, final RuaDevicePairingListener listener) {
        // Retries the pair request one second later on whatever state is then current. If the
        // machine is still in this state, the call posts again, so the request repeats every
        // second until the state changes. new Handler() binds to the calling thread's Looper, so
        // this must run on a thread that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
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
