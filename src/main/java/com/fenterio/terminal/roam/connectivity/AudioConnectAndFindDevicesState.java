/*
 * Runs a device search for the audio jack reader as a connectivity state of RuaConnectivityHelper.
 * On entry it starts a 15-second timer. When an AUDIO connection comes up, it reads the device
 * information and, if this state is still current, stores that information, switches to
 * AudioConnectedState and has that state report the reader. An AUDIO error, an AUDIO disconnect or
 * the timer all end the search as a failure. Requests to connect, pair or search again while it
 * runs are refused, and disconnect ends the search.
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
* State to handle a search that connects the audio jack reader first: once it answers with its
* device information, it is reported to the find listener and the link stays up (AudioConnectedState).
* */
public class AudioConnectAndFindDevicesState implements ConnectivityState {

    private static final Logger logger = LoggerFactory.getLogger(AudioConnectAndFindDevicesState.class);

    /**
     * Reports the connected reader to the find listener; AudioConnectedState is current here.
     */
    protected void reportFound(RuaConnectivityHelper helper) {
        // Works only after the state change at 472: getState() is then AudioConnectedState, so
        // findDevices limited to AUDIO runs there and reports the reader that is already
        // connected. Subclasses override this to report through a different search.
        helper.getState().findDevices(helper, helper.getFindListener(), EnumSet.of(ConnectivitySettings.ConnectivityType.AUDIO));
    }

    /**
     * Marks the search STOPPED, returns to DisconnectedState and tells the find listener the
     * search is over.
     */
    private void searchFailed(RuaConnectivityHelper helper) {
        synchronized (helper.getFindState()) {
            helper.setFindState(RuaConnectivityHelper.FIND_DEVICE_STATE.STOPPED);
        }
        helper.setState(new DisconnectedState());
        helper.getFindListener().ruaDeviceSearchDone();
    }

    @Override
    public void cancelFind(RuaConnectivityHelper helper) {

    }

    @Override
    public void connectToAudioDevice(RuaConnectivityHelper helper) {
        logger.error("AudioConnectAndFindDevicesState::connectToAudioDevice - search in progress");
        helper.notifyConnectFailure(RuaWrapperError.CommunicationError.DeviceSearchInProgress);
    }

    @Override
    public void connectToBluetoothDevice(RuaConnectivityHelper helper, String deviceName) {
        logger.error("AudioConnectAndFindDevicesState::connectToBluetoothDevice - search in progress");
        helper.notifyConnectFailure(RuaWrapperError.CommunicationError.DeviceSearchInProgress);
    }

    @Override
    public void connectToUsbDevice(RuaConnectivityHelper helper, String modelName) {
        logger.error("AudioConnectAndFindDevicesState::connectToUsbDevice - search in progress");
        helper.notifyConnectFailure(RuaWrapperError.CommunicationError.DeviceSearchInProgress);
    }

    @Override
    public void disconnect(RuaConnectivityHelper helper) {
        helper.getFindListener().ruaDeviceSearchDone();
        helper.setState(new AudioDisconnectingState());
        helper.resetActiveDevice();
    }

    @Override
    public void findDevices(RuaConnectivityHelper helper, RuaDeviceFindListener listener, EnumSet<ConnectivitySettings.ConnectivityType> allowedConnectionTypes) {
        logger.error("AudioConnectAndFindDevicesState::findDevices - search in progress");
        listener.ruaDeviceSearchDone();
    }

    @Override
    public void findPairableDevices(RuaConnectivityHelper helper, RuaDeviceFindListener listener) {
        logger.error("AudioConnectAndFindDevicesState::findPairableDevices - search in progress");
        listener.ruaDeviceSearchDone();
    }

    @Override
    public void getDeviceInformation(RuaConnectivityHelper helper) {

    }

    @Override
    public void onConnect(final RuaConnectivityHelper helper, ConnectivitySettings.ConnectivityType connectivityType) {
        // Events of other connection types are ignored, here and in onError and onDisconnect.
        if (connectivityType!=ConnectivitySettings.ConnectivityType.AUDIO) return;

        RuaDeviceInformationFactory.getDeviceInformation(true, helper, new RuaDeviceInformationFactory.RuaDeviceInformationListener() {
            @Override
            public void ruaDeviceInformationRetrievalSucceeded(final RuaDeviceInformation ruaDeviceInformation) {
                // Both results are posted to the helper's handler. Each checks that this exact
                // instance is still the state, because the timer, an error or a disconnect may
                // have moved the helper on meanwhile; a late answer is then dropped.
                helper.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (helper.getState() != AudioConnectAndFindDevicesState.this) return;
                        // The reported name is set to this fixed text whatever name the reader
                        // gives.
                        ruaDeviceInformation.setDeviceName("RP457c Audio");
                        DeviceInformationHolder.getInstance().setDeviceInformation(ruaDeviceInformation);
                        helper.getConfiguration().setDeviceInformation(ruaDeviceInformation);

                        // The state must change before reportFound, which works on the current
                        // state.
                        helper.setState(new AudioConnectedState());
                        reportFound(helper);
                    }
                });
            }

            @Override
            public void ruaDeviceInformationRetrievalFailed(final RuaWrapperError ruaWrapperError) {
                helper.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (helper.getState() != AudioConnectAndFindDevicesState.this) return;
                        searchFailed(helper);
                    }
                });
            }
        }, helper.getDeviceManager());
    }

    @Override
    public void onError(RuaConnectivityHelper helper, RuaWrapperError error, ConnectivitySettings.ConnectivityType connectivityType) {
        if (connectivityType!=ConnectivitySettings.ConnectivityType.AUDIO) return;
        searchFailed(helper);
    }

    @Override
    public void onDisconnect(RuaConnectivityHelper helper, ConnectivitySettings.ConnectivityType connectivityType) {
        if (connectivityType!=ConnectivitySettings.ConnectivityType.AUDIO) return;
        searchFailed(helper);
    }

    @Override
    public void pair(RuaConnectivityHelper helper, RuaDevicePairingListener listener) {
        logger.error("AudioConnectAndFindDevicesState::pair - search in progress");
        listener.devicePairingFailed(RuaWrapperError.CommunicationError.DeviceSearchInProgress);
    }

    @Override
    public void pairingFinished(RuaConnectivityHelper helper) {

    }

    @Override
    public void onEnter(final RuaConnectivityHelper helper) {
        // no answer from the jack within 15 s: the search ends with nothing found
        final ConnectivityState state = this;
        helper.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (helper.getState() == state) {
                    // Goes through onError, so a timeout ends the search the same way a reader
                    // error does.
                    onError(helper, RuaWrapperError.CommunicationError.DeviceNotConnected, ConnectivitySettings.ConnectivityType.AUDIO);
                }
            }
        }, 15000);
    }

    @Override
    public void onExit(RuaConnectivityHelper helper) {

    }
}
