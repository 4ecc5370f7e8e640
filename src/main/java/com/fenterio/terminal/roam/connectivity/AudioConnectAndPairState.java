/*
 * Connectivity state used while an audio reader link is being opened so that pairing can follow.
 * While it is current, every other connect, pair or search request is turned away with a
 * pairing-in-progress result or a search that ends at once. When the AUDIO link reports a
 * connection, onConnect fetches device information, stores it, starts pairing with the helper's
 * pairing listener and moves to AudioConnectedState. Errors, disconnects, an explicit disconnect
 * or the 15-second timeout armed in onEnter report a pairing failure to that same listener
 * instead. Work from callbacks is posted to the helper's handler, where it is dropped if this
 * instance is no longer the helper's current state.
 */
package com.fenterio.terminal.roam.connectivity;

import com.fenterio.terminal.roam.ConnectivitySettings;
import com.fenterio.terminal.roam.DeviceInformationHolder;
import com.fenterio.terminal.roam.RuaDeviceInformationFactory;
import com.fenterio.terminal.roam.dto.RuaDeviceInformation;
import com.fenterio.terminal.roam.error.RuaWrapperError;

import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
* State to handle a connect which will pair first
* */
public class AudioConnectAndPairState implements ConnectivityState {

    private static final Logger logger = LoggerFactory.getLogger(AudioConnectAndPairState.class);

    @Override
    public void cancelFind(RuaConnectivityHelper helper) {

    }

    @Override
    public void connectToAudioDevice(RuaConnectivityHelper helper) {
        // pair in progress - reject this connect
        logger.error("AudioConnectAndPairState::connectToAudioDevice - pairing in progress");
        // Only the new request is refused with PairingInProgress; the pairing already under way
        // keeps running.
        helper.notifyConnectFailure(RuaWrapperError.CommunicationError.PairingInProgress);
    }

    @Override
    public void connectToBluetoothDevice(RuaConnectivityHelper helper, String deviceName) {
        // reject this connect
        logger.error("AudioConnectAndPairState::connectToBluetoothDevice - pairing in progress");
        helper.notifyConnectFailure(RuaWrapperError.CommunicationError.PairingInProgress);
    }

    @Override
    public void connectToUsbDevice(RuaConnectivityHelper helper, String modelName) {
        // reject this connect
        logger.error("AudioConnectAndPairState::connectToUsbDevice - pairing in progress");
        helper.notifyConnectFailure(RuaWrapperError.CommunicationError.PairingInProgress);
    }

    /**
     * The pairing listener is answered first, so whoever waits on the pairing gets a result. The
     * state is then switched before resetActiveDevice, so an AUDIO disconnect reported after the
     * reset reaches AudioDisconnectingState rather than this state, whose onDisconnect would
     * report a second pairing failure.
     */
    @Override
    public void disconnect(RuaConnectivityHelper helper) {
        // fail the pairing in progress, then disconnect
        helper.getPairingListener().devicePairingFailed(RuaWrapperError.CommunicationError.DeviceNotConnected);
        helper.setState(new AudioDisconnectingState());
        helper.resetActiveDevice();
    }

    @Override
    public void findDevices(RuaConnectivityHelper helper, RuaDeviceFindListener listener, EnumSet<ConnectivitySettings.ConnectivityType> allowedConnectionTypes) {
        // Ends the search at once with no devices found, so the listener is not left waiting while
        // pairing runs.
        logger.error("AudioConnectAndPairState::findDevices - pairing in progress");
        // reject this, pair in progress
        listener.ruaDeviceSearchDone();
    }

    @Override
    public void findPairableDevices(RuaConnectivityHelper helper, RuaDeviceFindListener listener) {
        // Same as findDevices: the listener gets an empty, finished search.
        logger.error("AudioConnectAndPairState::findPairableDevices - pairing in progress");
        // reject this, pair in progress
        listener.ruaDeviceSearchDone();
    }

    @Override
    public void getDeviceInformation(RuaConnectivityHelper helper) {

    }

    @Override
    public void onConnect(final RuaConnectivityHelper helper, ConnectivitySettings.ConnectivityType connectivityType) {
        // Only AUDIO connection events drive this state; Bluetooth or USB events leave it
        // untouched.
        if (connectivityType!=ConnectivitySettings.ConnectivityType.AUDIO) return;

        // device is connected, get device info
        RuaDeviceInformationFactory.getDeviceInformation(true, helper, new RuaDeviceInformationFactory.RuaDeviceInformationListener() {
            @Override
            public void ruaDeviceInformationRetrievalSucceeded(final RuaDeviceInformation ruaDeviceInformation) {
                // The result is handled on the helper's handler, so the state check and the state
                // change below run in order with the other work posted there.
                helper.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // If a disconnect, error or timeout has already replaced this state, the
                        // late result is dropped instead of restarting pairing on a link that is
                        // gone.
                        if (helper.getState() != AudioConnectAndPairState.this) return;
                        // default the device name
                        ruaDeviceInformation.setDeviceName("RP457c Audio");

                        // set device info for later
                        DeviceInformationHolder.getInstance().setDeviceInformation(ruaDeviceInformation);
                        // The entry is written to both the shared holder and the helper
                        // configuration. Because its name was set to the fixed audio name,
                        // AudioConnectedState.onEnter matches it and reuses it instead of fetching
                        // device information a second time.
                        helper.getConfiguration().setDeviceInformation(ruaDeviceInformation);

                        // done, try paring
                        helper.startPairing(helper.getPairingListener());
                        // Pairing starts before the state change. AudioConnectedState is the state
                        // that then receives pairingFinished, which asks the device manager to use
                        // the audio device.
                        helper.setState(new AudioConnectedState());
                    }
                });
            }

            @Override
            public void ruaDeviceInformationRetrievalFailed(final RuaWrapperError ruaWrapperError) {
                // send error and set to disconnected
                helper.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (helper.getState() != AudioConnectAndPairState.this) return;
                        // A failed fetch is reported to the pairing listener with the factory's
                        // own error, not as a connect failure, and the state drops to
                        // DisconnectedState.
                        helper.getPairingListener().devicePairingFailed(ruaWrapperError);
                        helper.setState(new DisconnectedState());
                    }
                });
            }
        }, helper.getDeviceManager());
    }

    @Override
    public void onError(RuaConnectivityHelper helper, RuaWrapperError error, ConnectivitySettings.ConnectivityType connectivityType) {
        // Whatever error was reported, the pairing listener always receives DeviceNotConnected.
        if (connectivityType!=ConnectivitySettings.ConnectivityType.AUDIO) return;

        // unable to connect, move to disconnected state
        helper.getPairingListener().devicePairingFailed(RuaWrapperError.CommunicationError.DeviceNotConnected);
        helper.setState(new DisconnectedState());
    }

    @Override
    public void onDisconnect(RuaConnectivityHelper helper, ConnectivitySettings.ConnectivityType connectivityType) {
        // An AUDIO disconnect ends the attempt the same way as an error: pairing failure, then
        // DisconnectedState.
        if (connectivityType!=ConnectivitySettings.ConnectivityType.AUDIO) return;

        // unable to connect, move to disconnected state
        helper.getPairingListener().devicePairingFailed(RuaWrapperError.CommunicationError.DeviceNotConnected);
        helper.setState(new DisconnectedState());
    }

    @Override
    public void pair(RuaConnectivityHelper helper, RuaDevicePairingListener listener) {
        // reject this pair, already in progress
        logger.error("AudioConnectAndPairState::pair - pairing in progress");
        // The second caller's listener is failed; the running pairing keeps the helper's own
        // listener.
        listener.devicePairingFailed(RuaWrapperError.CommunicationError.PairingInProgress);
    }

    @Override
    public void pairingFinished(RuaConnectivityHelper helper) {

    }

    /**
     * The timeout captures this instance and compares by identity after 15000 ms. It fires only if
     * this exact instance is still current, so a newer AudioConnectAndPairState instance is not
     * failed by an older timer. It reuses onError with AUDIO, so a timeout reports the same
     * DeviceNotConnected failure as a real error.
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
        }, 15000);
    }

    @Override
    public void onExit(RuaConnectivityHelper helper) {

    }

}
