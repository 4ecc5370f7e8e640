/*
 * State while an audio reader link is being opened. Search and pair requests that arrive now are
 * retried one second later; the pair and pairable-device retries go to whatever state the helper
 * holds by then. New connect requests are ignored. An AUDIO connect event moves to
 * AudioConnectedState. An AUDIO error, an AUDIO disconnect or the 10-second timeout armed in
 * onEnter moves to DisconnectedState.
 */
package com.fenterio.terminal.roam.connectivity;

import android.os.Handler;

import com.fenterio.terminal.roam.ConnectivitySettings;
import com.fenterio.terminal.roam.RuaDeviceManager;
import com.fenterio.terminal.roam.error.RuaWrapperError;

import java.util.EnumSet;

public class AudioConnectingState implements ConnectivityState {

    @Override
    public void cancelFind(RuaConnectivityHelper helper) {

    }

    /**
     * A second connect during the attempt is ignored; the caller gets no callback from this state.
     */
    @Override
    public void connectToAudioDevice(RuaConnectivityHelper helper) {
        // already in the process of connecting to audio
    }

    @Override
    public void connectToBluetoothDevice(RuaConnectivityHelper helper, String deviceName) {

    }

    @Override
    public void connectToUsbDevice(RuaConnectivityHelper helper, String modelName) {

    }

    @Override
    public void disconnect(RuaConnectivityHelper helper) {
        // The state is switched before resetActiveDevice, so an AUDIO disconnect reported after
        // the reset is handled by AudioDisconnectingState.
        helper.setState(new AudioDisconnectingState());
        helper.resetActiveDevice();
    }

    /**
     * new Handler() binds to the looper of the calling thread, not to the helper's handler. The
     * search is re-issued through the helper on that thread after 1000 ms with the same listener
     * and connection types.
     */
    @Override
    public void findDevices(final RuaConnectivityHelper helper, final RuaDeviceFindListener listener,
                            final EnumSet<ConnectivitySettings.ConnectivityType> allowedConnectionTypes) {
        // finish connection, re-search in 1 second
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                helper.findDevices(listener, allowedConnectionTypes);
            }
        }, 1000);
    }

    @Override
    public void findPairableDevices(final RuaConnectivityHelper helper, final RuaDeviceFindListener listener) {
        // finish connection, re-search in 1 second
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The request goes to whatever state is current after the delay. If that is still
                // a connecting state, it is deferred again, so it repeats each second until the
                // link settles.
                helper.getState().findPairableDevices(helper, listener);
            }
        }, 1000);
    }

    @Override
    public void getDeviceInformation(RuaConnectivityHelper helper) {

    }

    @Override
    public void onConnect(RuaConnectivityHelper helper, ConnectivitySettings.ConnectivityType connectivityType) {
        if (connectivityType!=ConnectivitySettings.ConnectivityType.AUDIO) return;

        // device is connected, move to connected state
        helper.setState(new AudioConnectedState());
    }

    @Override
    public void onError(RuaConnectivityHelper helper, RuaWrapperError error, ConnectivitySettings.ConnectivityType connectivityType) {
        if (connectivityType!=ConnectivitySettings.ConnectivityType.AUDIO) return;

        // unable to connect, move to disconnected state
        helper.setState(new DisconnectedState());
    }

    @Override
    public void onDisconnect(RuaConnectivityHelper helper, ConnectivitySettings.ConnectivityType connectivityType) {
        if (connectivityType!=ConnectivitySettings.ConnectivityType.AUDIO) return;

        // disconnected, move to disconnected state
        helper.setState(new DisconnectedState());
    }

    @Override
    public void pair(final RuaConnectivityHelper helper, final RuaDevicePairingListener listener) {
        // finish connection, retry in 1 second
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The pair request is re-sent to the state current after one second, the same way
                // as findPairableDevices.
                helper.getState().pair(helper, listener);
            }
        }, 1000);
    }

    @Override
    public void pairingFinished(RuaConnectivityHelper helper) {
        // pairing done, connect to the audio device
        RuaDeviceManager.getInstance().useAudioDevice(helper);
    }

    /**
     * The timer captures this instance and, after 10000 ms, fails the attempt through onError with
     * AUDIO only if this exact instance is still current.
     */
    @Override
    public void onEnter(final RuaConnectivityHelper helper) {
        // set a timeout
        final ConnectivityState state = this;
        helper.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (helper.getState() == state) {
                    onError(helper, RuaWrapperError.CommunicationError.DeviceNotConnected, ConnectivitySettings.ConnectivityType.AUDIO);
                }
            }
        }, 10000);
    }

    @Override
    public void onExit(RuaConnectivityHelper ruaDeviceManager) {

    }

}
