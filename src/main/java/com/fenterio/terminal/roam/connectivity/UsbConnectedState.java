/*
 * Connectivity state used while a USB card reader is attached: on entry it makes sure device
 * information exists, reusing what the shared DeviceInformationHolder already holds or fetching it
 * asynchronously, then tells the helper the device is connected. Requests for audio, Bluetooth, a
 * different USB device or a disconnect move the helper to a disconnecting state and reset the
 * active device. A USB disconnect callback drops straight to DisconnectedState. A USB connect
 * request that arrives before information is ready records the name and polls the holder on the
 * helper's handler until it fills or the retry limit is reached. The failure callback and the poll
 * chain both check that this instance is still the helper's current state before acting.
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

public class UsbConnectedState implements ConnectivityState {

    private static final Logger LOG = LoggerFactory.getLogger(UsbConnectedState.class);

    /**
     * Upper bound on polls of the holder; with 500 ms between polls, a waiting request gives up
     * after about ten seconds.
     */
    private static final int MAX_RETRIES = 20;

    /**
     * Device name from the latest connectToUsbDevice call that found no information; a later call
     * overwrites it, and every running poll chain replays whichever name is stored when the
     * information appears.
     */
    private String pendingDeviceName;

    @Override
    public void onEnter(final RuaConnectivityHelper helper) {
            // Information stays in the holder across state changes, so a reader whose name matches
            // the fixed name below, ignoring case, is reported as connected at once without a new
            // query.
            final RuaDeviceInformation info = DeviceInformationHolder.getInstance().getDeviceInformation();
            if (info != null && "RP457c Audio".equalsIgnoreCase(info.getDeviceName()))
            {
                helper.getConfiguration().setDeviceInformation(info);
                helper.notifyDeviceConnected(info);
            }
            else
            {
                // Clearing the holder first means any connectToUsbDevice call made before the
                // query completes sees null and waits, instead of comparing against stale
                // information from an earlier device.
                DeviceInformationHolder.getInstance().setDeviceInformation(null);
                RuaDeviceInformationFactory.getDeviceInformation(false, helper, new RuaDeviceInformationFactory.RuaDeviceInformationListener() {

                    @Override
                    public void ruaDeviceInformationRetrievalSucceeded(final RuaDeviceInformation deviceInformation) {
                        // The result is applied on the helper's handler rather than on the thread
                        // that delivers the callback.
                        helper.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The name reported by the reader is replaced with the helper's
                                // active friendly name, and that is the name connectToUsbDevice
                                // later compares against the requested one.
                                deviceInformation.setDeviceName(helper.getActiveDeviceFriendlyName());
                                // Filling the holder here is what lets a pending
                                // waitForDeviceInformation chain stop polling and replay the
                                // request.
                                DeviceInformationHolder.getInstance().setDeviceInformation(deviceInformation);
                                helper.getConfiguration().setDeviceInformation(deviceInformation);
                                helper.notifyDeviceConnected(deviceInformation);
                            }
                        });
                    }

                    @Override
                    public void ruaDeviceInformationRetrievalFailed(final RuaWrapperError error) {
                        helper.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // A late failure is ignored once the helper has moved to another
                                // state, so it cannot tear down a newer connection.
                                if (helper.getState() != UsbConnectedState.this) return;
                                helper.notifyConnectFailure(error);
                                helper.setState(new DisconnectedState());
                            }
                        });
                    }
                }, helper.getDeviceManager());
            }
    }

    @Override
    public void onExit(RuaConnectivityHelper helper) {}

    @Override
    public void onConnect(RuaConnectivityHelper helper, ConnectivitySettings.ConnectivityType connectivityType) {}

    @Override
    public void onDisconnect(RuaConnectivityHelper helper, ConnectivitySettings.ConnectivityType connectivityType) {
        // Disconnect callbacks for other connection types leave this state in place.
        if (connectivityType == ConnectivitySettings.ConnectivityType.USB) {
            helper.setState(new DisconnectedState());
        }
    }

    @Override
    public void onError(RuaConnectivityHelper helper, RuaWrapperError error, ConnectivitySettings.ConnectivityType connectivityType) {}

    @Override
    public void connectToAudioDevice(RuaConnectivityHelper helper) {
        // The new state is installed before resetActiveDevice is called; every transition out of
        // this state uses the same order.
        helper.setState(new DisconnectingThenAudioConnectingState());
        helper.resetActiveDevice();
    }

    @Override
    public void connectToBluetoothDevice(RuaConnectivityHelper helper, String deviceName) {
        helper.setState(new DisconnectingThenBluetoothConnectingState());
        helper.resetActiveDevice();
    }

    @Override
    public void connectToUsbDevice(RuaConnectivityHelper helper, String deviceName) {
        // Three cases: no information yet, so wait; a case-insensitive name match, so report the
        // existing connection again; any other name, so disconnect and connect to the requested
        // device. For example, a request for "reader-a" while the holder names "READER-A" takes
        // the second branch.
        final RuaDeviceInformation info = DeviceInformationHolder.getInstance().getDeviceInformation();
        if (info == null) {
            pendingDeviceName = deviceName;
            waitForDeviceInformation(helper, 1);
        }
        else if (info != null && info.getDeviceName() != null && info.getDeviceName().equalsIgnoreCase(deviceName))
        {
            helper.notifyDeviceConnected(DeviceInformationHolder.getInstance().getDeviceInformation());
        }
        else {
            // A stored name of null also lands here, since the match branch needs a non-null name.
            helper.setState(new DisconnectingThenUsbConnectingState());
            helper.resetActiveDevice();
        }

    }

    @Override
    public void disconnect(RuaConnectivityHelper helper) {
        // An explicit disconnect goes through UsbDisconnectingState, which moves on to
        // DisconnectedState when the USB disconnect callback arrives.
        helper.setState(new UsbDisconnectingState());
        helper.resetActiveDevice();
    }

    @Override
    public void findDevices(RuaConnectivityHelper helper, RuaDeviceFindListener listener,
                            EnumSet<ConnectivitySettings.ConnectivityType> connectivityTypes) {
        // Report the connected USB device only once per search.
        synchronized (helper.getFindState()) {
            // Once the find state is STOPPED, later calls report only completion, with no device.
            if (helper.getFindState() == RuaConnectivityHelper.FIND_DEVICE_STATE.STOPPED) {
                listener.ruaDeviceSearchDone();
                return;
            }
            else {
                // The find state is changed inside the lock while the listener is called outside
                // it, so only one concurrent caller reports the device and no callback runs under
                // the lock.
                helper.setFindState(RuaConnectivityHelper.FIND_DEVICE_STATE.STOPPED);
            }
        }
        listener.ruaDeviceFound(helper.getActiveDeviceFriendlyName(), ConnectivitySettings.ConnectivityType.USB);
        listener.ruaDeviceSearchDone();
    }

    @Override
    public void cancelFind(RuaConnectivityHelper helper) {
        //do nothing.
    }

    @Override
    public void findPairableDevices(RuaConnectivityHelper helper, RuaDeviceFindListener listener) {
        // No pairable search is done in this state; the listener is told at once that the search
        // finished with nothing found.
        listener.ruaDeviceSearchDone();
    }

    @Override
    public void pair(RuaConnectivityHelper helper, RuaDevicePairingListener listener) {
        // Pairing always fails immediately while this state is current.
        listener.devicePairingFailed(RuaWrapperError.CommunicationError.DeviceFailedToPair);
    }

    @Override
    public void pairingFinished(RuaConnectivityHelper helper) {}

    @Override
    public void getDeviceInformation(RuaConnectivityHelper helper) {}

    private void waitForDeviceInformation(final RuaConnectivityHelper helper, final int retries) {
        // Retries start at 1, so the chain makes twenty delayed checks; the call with 21 ends it
        // with DeviceNotConnected and leaves the state unchanged.
        if (retries > MAX_RETRIES) {
            LOG.error("BluetoothConnectedState::waitForDeviceInformationToBeRetrieved - exceeded retries");

            helper.notifyConnectFailure(RuaWrapperError.CommunicationError.DeviceNotConnected);
            return;
        }

        // Each check runs 500 ms after the previous one, on the helper's handler.
        helper.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // retry until the info shows up, then check the waiting request again while this
                // state is still current
                final RuaDeviceInformation info = DeviceInformationHolder.getInstance().getDeviceInformation();
                // If the information appears after the helper has left this state, the chain stops
                // without reporting anything.
                if(info == null)
                    waitForDeviceInformation(helper, retries + 1);
                else if (helper.getState() == UsbConnectedState.this)
                    connectToUsbDevice(helper, pendingDeviceName);
            }
        }, 500);
    }
}
