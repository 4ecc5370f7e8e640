/*
 * State for a connected Bluetooth reader. A connect to another transport, or to a Bluetooth device
 * whose name differs from the stored information, first tears the link down through a
 * disconnecting-then-connecting state. A connect to the same name is answered from the stored
 * information. If no information is stored yet, the requested name is kept in pendingDeviceName,
 * the holder is polled every 500 ms, and the connect is re-run once information appears. On entry
 * the state reuses information matching the active device's friendly name, or clears it and
 * fetches new information named after that friendly name.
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

public class BluetoothConnectedState implements ConnectivityState {

    /**
     * The poll counts from 1 with a 500 ms delay, so 20 retries allow about 10 seconds before the
     * connect fails with DeviceNotConnected.
     */
    private static final int maxRetries = 20;

    private static final Logger logger = LoggerFactory.getLogger(BluetoothConnectedState.class);

    /**
     * This holds the name from the latest connect that had to wait for information. Each waiting
     * request overwrites it, so only the most recent name is re-run once information arrives.
     */
    private String pendingDeviceName;

    @Override
    public void cancelFind(RuaConnectivityHelper helper) {

    }

    @Override
    public void connectToAudioDevice(RuaConnectivityHelper helper) {
        // disconnect then connect using new device
        helper.setState(new DisconnectingThenAudioConnectingState());
        // The new state is set before resetActiveDevice, so the disconnect that follows the reset
        // is handled by the state that will then open the audio link.
        helper.resetActiveDevice();
    }

    @Override
    public void connectToBluetoothDevice(final RuaConnectivityHelper helper, String deviceName) {
        final RuaDeviceInformation information = DeviceInformationHolder.getInstance().getDeviceInformation();

        // The holder is empty while the fetch started by onEnter is running, so the request waits
        // for it instead of deciding on no information.
        if (information==null) {
            pendingDeviceName = deviceName;
            waitForDeviceInformation(helper, 1);
        } else if (information!=null && information.getDeviceName()!=null && information.getDeviceName().equalsIgnoreCase(deviceName)) {
            // Names are compared ignoring case, so a request for "reader-a" matches stored
            // "Reader-A". A null stored name falls through to the reconnect branch.
            helper.notifyDeviceConnected(DeviceInformationHolder.getInstance().getDeviceInformation());
        } else {
            // disconnect then connect using new device
            helper.setState(new DisconnectingThenBluetoothConnectingState());
            // The state is set before resetActiveDevice, so the following disconnect reaches the
            // state that reconnects to the new device.
            helper.resetActiveDevice();
        }
    }

    @Override
    public void connectToUsbDevice(RuaConnectivityHelper helper, String modelName) {
        // disconnect then connect using new device
        helper.setState(new DisconnectingThenUsbConnectingState());
        helper.resetActiveDevice();
    }

    @Override
    public void disconnect(RuaConnectivityHelper helper) {
        helper.setState(new BluetoothDisconnectingState());
        helper.resetActiveDevice();
    }

    @Override
    public void findDevices(RuaConnectivityHelper helper, RuaDeviceFindListener listener,
                            EnumSet<ConnectivitySettings.ConnectivityType> allowedConnectionTypes) {
        helper.setFindListener(listener);
        // Results arrive through the listener registered on the helper. The search is always
        // limited to USB and BLUETOOTH; the passed connection types are not consulted.
        helper.searchRoamDevices(EnumSet.of(ConnectivitySettings.ConnectivityType.USB, ConnectivitySettings.ConnectivityType.BLUETOOTH));
    }

    @Override
    public void findPairableDevices(RuaConnectivityHelper helper, RuaDeviceFindListener listener) {
        // already paired
        listener.ruaDeviceSearchDone();
    }

    @Override
    public void getDeviceInformation(RuaConnectivityHelper helper) {

    }

    @Override
    public void onConnect(RuaConnectivityHelper helper, ConnectivitySettings.ConnectivityType connectivityType) {
        if (connectivityType!= ConnectivitySettings.ConnectivityType.BLUETOOTH) return;

        // already connected
    }

    @Override
    public void onError(RuaConnectivityHelper helper, RuaWrapperError error, ConnectivitySettings.ConnectivityType connectivityType) {
        if (connectivityType!= ConnectivitySettings.ConnectivityType.BLUETOOTH) return;

        // ignore
    }

    @Override
    public void onDisconnect(RuaConnectivityHelper helper, ConnectivitySettings.ConnectivityType connectivityType) {
        // Only a BLUETOOTH disconnect leaves this state; audio or USB disconnects are ignored.
        if (connectivityType!= ConnectivitySettings.ConnectivityType.BLUETOOTH) return;

        // unable to connect, move to disconnected state
        helper.setState(new DisconnectedState());
    }

    @Override
    public void pair(RuaConnectivityHelper helper, RuaDevicePairingListener listener) {
        // pair fails, already connected
        listener.devicePairingFailed(RuaWrapperError.CommunicationError.DeviceFailedToPair);
    }

    @Override
    public void pairingFinished(RuaConnectivityHelper helper) {

    }

    @Override
    public void onEnter(final RuaConnectivityHelper helper) {
        // check to see if we already have device info
        final RuaDeviceInformation information = DeviceInformationHolder.getInstance().getDeviceInformation();
        final String friendlyName = helper.getActiveDeviceFriendlyName();

        // Stored information is reused if no friendly name is known, or if the friendly name
        // equals the stored name ignoring case. For example, a null friendly name accepts whatever
        // is stored.
        if (information!=null && (friendlyName==null || friendlyName.equalsIgnoreCase(information.getDeviceName()))) {
            helper.getConfiguration().setDeviceInformation(information);
            helper.notifyDeviceConnected(information);
        } else {
            // no device name yet, get the device info
            DeviceInformationHolder.getInstance().setDeviceInformation(null);
            // The holder is cleared before fetching, so a connectToBluetoothDevice arriving
            // meanwhile waits in waitForDeviceInformation instead of matching stale information.
            RuaDeviceInformationFactory.getDeviceInformation(true, helper, new RuaDeviceInformationFactory.RuaDeviceInformationListener() {
                @Override
                public void ruaDeviceInformationRetrievalSucceeded(final RuaDeviceInformation ruaDeviceInformation) {
                    helper.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The fetched information takes the active device's friendly name, so
                            // the next entry with the same friendly name takes the reuse branch.
                            ruaDeviceInformation.setDeviceName(friendlyName);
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
                            // unable to get device info on connect
                            helper.notifyConnectFailure(ruaWrapperError);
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
        // The first call passes 1, so this check trips on the 21st call, after 20 waits of 500 ms.
        if (retries>maxRetries) {
            logger.error("BluetoothConnectedState::waitForDeviceInformationToBeRetrieved - exceeded retries");
            helper.notifyConnectFailure(RuaWrapperError.CommunicationError.DeviceNotConnected);
            return;
        }

        helper.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // retry until the device info shows up, then check the waiting request again
                // while this state is still current
                if (DeviceInformationHolder.getInstance().getDeviceInformation()==null) {
                    waitForDeviceInformation(helper, retries+1);
                } else if (helper.getState() == BluetoothConnectedState.this) {
                    connectToBluetoothDevice(helper, pendingDeviceName);
                }
            }
        }, 500);
    }
}
