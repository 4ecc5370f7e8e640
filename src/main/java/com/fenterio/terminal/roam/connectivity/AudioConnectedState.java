/*
 * State for a connected audio reader. Connect requests are answered from the device information in
 * DeviceInformationHolder. Searches return a single AUDIO entry under a fixed name. Pairing starts
 * only when the helper reports the stored MAC address as able to pair. On entry the state reuses
 * stored information whose name matches that fixed name; otherwise it clears the holder, fetches
 * fresh information, stores it and notifies the connection. Bluetooth and USB connects are refused
 * as AlreadyConnected, and only an AUDIO disconnect leaves the state.
 */
package com.fenterio.terminal.roam.connectivity;

import com.fenterio.terminal.roam.ConnectivitySettings;
import com.fenterio.terminal.roam.DeviceInformationHolder;
import com.fenterio.terminal.roam.RuaDeviceInformationFactory;
import com.fenterio.terminal.roam.RuaDeviceManager;
import com.fenterio.terminal.roam.dto.RuaDeviceInformation;
import com.fenterio.terminal.roam.error.RuaWrapperError;

import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioConnectedState implements ConnectivityState {

    /**
     * Upper bound for waitForDeviceInformation. It counts from 1 and polls every 500 ms, so 20
     * retries give about 10 seconds before the connect fails.
     */
    private static final int maxRetries = 20;

    private static final Logger logger = LoggerFactory.getLogger(AudioConnectedState.class);

    @Override
    public void cancelFind(RuaConnectivityHelper helper) {

    }

    @Override
    public void connectToAudioDevice(final RuaConnectivityHelper helper) {
        // in this state check for pairing only or already connected
        final RuaDeviceInformation information = DeviceInformationHolder.getInstance().getDeviceInformation();

        // Information can be missing while the fetch started by onEnter, which clears the holder
        // first, is still running. The request therefore polls for it instead of failing at once.
        if (information==null) {
            waitForDeviceInformation(helper,1);
        } else {
            // Information is already stored, so the connect is answered immediately without
            // touching the link.
            helper.notifyDeviceConnected(information);
        }
    }

    @Override
    public void connectToBluetoothDevice(RuaConnectivityHelper helper, String deviceName) {
        // reject this connect
        helper.notifyConnectFailure(RuaWrapperError.CommunicationError.AlreadyConnected);
    }

    @Override
    public void connectToUsbDevice(RuaConnectivityHelper helper, String modelName) {
        // reject this connect
        helper.notifyConnectFailure(RuaWrapperError.CommunicationError.AlreadyConnected);
    }

    @Override
    public void disconnect(RuaConnectivityHelper helper) {
        // The state is switched before resetActiveDevice, so an AUDIO disconnect reported after
        // the reset reaches AudioDisconnectingState instead of this state.
        helper.setState(new AudioDisconnectingState());
        helper.resetActiveDevice();
    }

    @Override
    public void findDevices(RuaConnectivityHelper helper, RuaDeviceFindListener listener,
                            EnumSet<ConnectivitySettings.ConnectivityType> allowedConnectionTypes) {
        // The STOPPED check and the switch to STOPPED are made inside one synchronized block. When
        // two searches arrive together, the first reports the device and stops the find. The
        // second sees STOPPED and gets only ruaDeviceSearchDone.
        synchronized (helper.getFindState() ) {
            if (helper.getFindState() == RuaConnectivityHelper.FIND_DEVICE_STATE.STOPPED) {
                listener.ruaDeviceSearchDone();
                return;
            }

            // set the find to stopped, using this list as result
            helper.setFindState(RuaConnectivityHelper.FIND_DEVICE_STATE.STOPPED);
        }

        // The helper's device list is cleared, and the connected audio reader is reported as the
        // only result before the search ends.
        helper.clearDevices();
        listener.ruaDeviceFound("RP457c Audio",
                ConnectivitySettings.ConnectivityType.AUDIO);
        listener.ruaDeviceSearchDone();
    }

    @Override
    public void findPairableDevices(RuaConnectivityHelper helper, RuaDeviceFindListener listener) {
        // Pairing capability is recomputed on every call from the stored MAC address and written
        // back into the shared information object. A device is listed only if it can pair. With no
        // stored information, the listener just gets the search-done call.
        RuaDeviceInformation information = DeviceInformationHolder.getInstance().getDeviceInformation();
        if (information!=null) {
            information.setCapableOfPairing(helper.capableOfPairing(true, information.getMacAddress()));
            if (information.isCapableOfPairing()) {
                listener.ruaDeviceFound("RP457c Audio", ConnectivitySettings.ConnectivityType.AUDIO);
            }
        }

        // done
        listener.ruaDeviceSearchDone();
    }

    @Override
    public void getDeviceInformation(RuaConnectivityHelper helper) {

    }

    @Override
    public void onConnect(RuaConnectivityHelper helper, ConnectivitySettings.ConnectivityType connectivityType) {
        if (connectivityType!=ConnectivitySettings.ConnectivityType.AUDIO) return;

        // already connected, ingore
    }

    @Override
    public void onError(RuaConnectivityHelper helper, RuaWrapperError error, ConnectivitySettings.ConnectivityType connectivityType) {
        if (connectivityType!=ConnectivitySettings.ConnectivityType.AUDIO) return;

        // ignore
    }

    @Override
    public void onDisconnect(RuaConnectivityHelper helper, ConnectivitySettings.ConnectivityType connectivityType) {
        if (connectivityType!=ConnectivitySettings.ConnectivityType.AUDIO) return;

        // unable to connect, move to disconnected state
        helper.setState(new DisconnectedState());
    }

    @Override
    public void pair(RuaConnectivityHelper helper, RuaDevicePairingListener listener) {
        // There are three outcomes. A pairable device starts pairing with the caller's listener.
        // Stored information that cannot pair fails with DeviceAlreadyPaired. No stored
        // information fails with DeviceFailedToPair.
        RuaDeviceInformation information = DeviceInformationHolder.getInstance().getDeviceInformation();
        if (information!=null) {
            information.setCapableOfPairing(helper.capableOfPairing(true, information.getMacAddress()));
            if (information.isCapableOfPairing()) {
                helper.startPairing(listener);
            } else {
                // already paired
                logger.error("device already paired");
                listener.devicePairingFailed(RuaWrapperError.CommunicationError.DeviceAlreadyPaired);
            }
        } else {
            listener.devicePairingFailed(RuaWrapperError.CommunicationError.DeviceFailedToPair);
        }
    }

    /**
     * Once pairing is done, the device manager is asked to use the audio device through this
     * helper.
     */
    @Override
    public void pairingFinished(RuaConnectivityHelper helper) {
        // pairing finished, connect
        RuaDeviceManager.getInstance().useAudioDevice(helper);
    }

    @Override
    public void onEnter(final RuaConnectivityHelper helper) {
        // check to see if we already have device info
        final RuaDeviceInformation information = DeviceInformationHolder.getInstance().getDeviceInformation();
        // Stored information is reused only if its name equals the fixed audio name, ignoring
        // case. That is the name written by AudioConnectAndPairState and by the fetch below.
        // Information named after a Bluetooth device therefore triggers a new fetch.
        if (information!=null && "RP457c Audio".equalsIgnoreCase(information.getDeviceName())) {
            helper.getConfiguration().setDeviceInformation(information);
            helper.notifyDeviceConnected(information);
        } else {
            // no device name yet, get the device info
            DeviceInformationHolder.getInstance().setDeviceInformation(null);
            // The holder is cleared before fetching, so a connectToAudioDevice arriving meanwhile
            // polls in waitForDeviceInformation instead of answering with stale information.
            RuaDeviceInformationFactory.getDeviceInformation(true, helper, new RuaDeviceInformationFactory.RuaDeviceInformationListener() {
                @Override
                public void ruaDeviceInformationRetrievalSucceeded(final RuaDeviceInformation ruaDeviceInformation) {
                    helper.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // default the device name
                            ruaDeviceInformation.setDeviceName("RP457c Audio");

                            // The fetched information gets the fixed audio name before it is
                            // stored, so the next entry into this state takes the reuse branch.
                            DeviceInformationHolder.getInstance().setDeviceInformation(ruaDeviceInformation);
                            helper.getConfiguration().setDeviceInformation(ruaDeviceInformation);

                            // done, set connected
                            helper.notifyDeviceConnected(ruaDeviceInformation);

                        }
                    });
                }

                @Override
                public void ruaDeviceInformationRetrievalFailed(final RuaWrapperError ruaWrapperError) {
                    helper.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // A failed fetch is dropped if the state has already changed.
                            // Otherwise the connect is failed with the factory's error and the
                            // state drops to DisconnectedState.
                            if (helper.getState() != AudioConnectedState.this) return;
                            // unable to get device info on connect - disconnect
                            helper.notifyConnectFailure(ruaWrapperError);
                            helper.setState(new DisconnectedState());
                        }
                    });
                }
            }, helper.getDeviceManager());
        }
    }

    @Override
    public void onExit(RuaConnectivityHelper helper) {

    }

    // polls every 500 ms until device info is available, failing the connect after maxRetries
    private void waitForDeviceInformation(final RuaConnectivityHelper helper, final int retries) {
        // The first call passes 1, so this check trips on the 21st call, after 20 delays of 500
        // ms.
        if (retries>maxRetries) {
            logger.error("AudioConnectedState::waitForDeviceInformationToBeRetrieved - exceeded retries");
            helper.notifyConnectFailure(RuaWrapperError.CommunicationError.DeviceNotConnected);
            return;
        }

        logger.debug("AudioConnectedState::waitForDeviceInformationToBeRetrieved - no device info, wait");

        helper.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // retry getting the device info if it shows up
                if (DeviceInformationHolder.getInstance().getDeviceInformation()==null) {
                    waitForDeviceInformation(helper, retries+1);
                }
            }
        }, 500);
    }
}
