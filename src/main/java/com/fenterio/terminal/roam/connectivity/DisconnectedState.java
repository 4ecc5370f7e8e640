/*
 * Idle state of the connectivity machine, reached after a link drops or a reconnect fails.
 * Entering it clears the shared device information and has the helper report the disconnect.
 * Connect, find and pair requests select a device through context.setDevice, and only a successful
 * selection moves to the matching connecting or find state. A failed selection is reported to the
 * caller and leaves the state unchanged. Disconnect and device-information requests are no-ops
 * here.
 */
package com.fenterio.terminal.roam.connectivity;

import com.fenterio.terminal.roam.ConnectivitySettings;
import com.fenterio.terminal.roam.DeviceInformationHolder;
import com.fenterio.terminal.roam.error.RuaWrapperError;

import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DisconnectedState implements ConnectivityState {
    private static final Logger logger = LoggerFactory.getLogger(DisconnectedState.class);

    @Override
    public void onEnter(RuaConnectivityHelper context){
        // Stale device data from the previous link is cleared before listeners hear of the
        // disconnect.
        DeviceInformationHolder.getInstance().setDeviceInformation(null);
        context.notifyDeviceDisconnected();
    }

    @Override
    public void onExit(RuaConnectivityHelper context) {}

    @Override
    public void connectToAudioDevice(RuaConnectivityHelper context) {
        // Short-circuit: setDevice is tried only when a wired headset is plugged in. A missing
        // headset and a failed selection both report DeviceNotConnected and stay Disconnected.
        if(!context.isWiredHeadsetConnected() || (context.setDevice("RP457c Audio") != RuaConnectivityHelper.SET_DEVICE_RESULT.SUCCEEDED)) {
            context.notifyConnectFailure(RuaWrapperError.CommunicationError.DeviceNotConnected);
        } else {
            context.setState(new AudioConnectingState());
        }
    }

    @Override
    public void connectToBluetoothDevice(RuaConnectivityHelper context, String nameOfDevice) {
        // Bluetooth has no headset check: the given name is selected directly, and the machine
        // waits in BluetoothConnectingState for the link event.
        if(context.setDevice(nameOfDevice) != RuaConnectivityHelper.SET_DEVICE_RESULT.SUCCEEDED) {
            context.notifyConnectFailure(RuaWrapperError.CommunicationError.DeviceNotConnected);
        } else {
            context.setState(new BluetoothConnectingState());
        }
    }

    @Override
    public void connectToUsbDevice(RuaConnectivityHelper context, String nameOfDevice) {
        if(context.setDevice(nameOfDevice) != RuaConnectivityHelper.SET_DEVICE_RESULT.SUCCEEDED) {
            context.notifyConnectFailure(RuaWrapperError.CommunicationError.DeviceNotConnected);
        } else {
            context.setState(new UsbConnectingState());
        }
    }

    @Override
    public void onConnect(RuaConnectivityHelper context, ConnectivitySettings.ConnectivityType connectivityType) {
        // A link that comes up without a request goes straight to the connected state for audio or
        // Bluetooth; a USB event leaves the machine in Disconnected.
        if(connectivityType == ConnectivitySettings.ConnectivityType.AUDIO) {
            context.setState(new AudioConnectedState());
        } else if(connectivityType == ConnectivitySettings.ConnectivityType.BLUETOOTH) {
            context.setState(new BluetoothConnectedState());
        }
    }

    @Override
    public void disconnect(RuaConnectivityHelper context) {}

    @Override
    public void onDisconnect(RuaConnectivityHelper context, ConnectivitySettings.ConnectivityType connectivityType) {}

    @Override
    public void getDeviceInformation(RuaConnectivityHelper context) {}

    @Override
    public void findDevices(RuaConnectivityHelper context, RuaDeviceFindListener listener, EnumSet<ConnectivitySettings.ConnectivityType> connectivityTypes) {
        // The listener is stored on the helper before either branch runs, so it is in place for
        // both the audio path and the USB/Bluetooth search.
        context.setFindListener(listener);

        if(context.isWiredHeadsetConnected() && (context.setDevice("RP457c Audio") == RuaConnectivityHelper.SET_DEVICE_RESULT.SUCCEEDED)) {
            // The check and the update happen under a lock on the current find-state value. If the
            // state is already STOPPED, the search ends at once with ruaDeviceSearchDone and no
            // state change.
            synchronized (context.getFindState()) {
                if (context.getFindState() == RuaConnectivityHelper.FIND_DEVICE_STATE.STOPPED) {
                    listener.ruaDeviceSearchDone();
                    return;
                }
                // Marks the audio phase of the search before AudioConnectAndFindDevicesState takes
                // over.
                context.setFindState(RuaConnectivityHelper.FIND_DEVICE_STATE.FINDING_AUDIO_DEVICE);
            }
            context.setState(new AudioConnectAndFindDevicesState());
        } else {
            logger.debug("DisconnectedState::findDevices - No audio device detected");
            logger.debug("DisconnectedState::findDevices - connectivityTypes {}", connectivityTypes);
            // The requested connectivityTypes are only logged; this branch searches USB and
            // Bluetooth whatever was asked.
            context.searchRoamDevices(EnumSet.of(ConnectivitySettings.ConnectivityType.USB, ConnectivitySettings.ConnectivityType.BLUETOOTH));
        }
    }

    @Override
    public void cancelFind(RuaConnectivityHelper context) {}

    @Override
    public void findPairableDevices(RuaConnectivityHelper context, RuaDeviceFindListener listener) {
        context.setFindListener(listener);

        // A search for pairable devices starts only when the headset is plugged in and its device
        // selects; every other case ends at once with no device reported.
        if(context.isWiredHeadsetConnected() && (context.setDevice("RP457c Audio") == RuaConnectivityHelper.SET_DEVICE_RESULT.SUCCEEDED)) {
            context.setState(new AudioConnectAndFindPairableState());
        } else {
            // We support device pairing only for the audio jack device
            listener.ruaDeviceSearchDone();
        }
    }

    @Override
    public void pair(RuaConnectivityHelper context, RuaDevicePairingListener listener) {
        // The audio device must be selected first and AudioConnectAndPairState carries on from
        // there; otherwise the listener fails with DeviceNotConnected.
        if (context.isWiredHeadsetConnected() && (context.setDevice("RP457c Audio") == RuaConnectivityHelper.SET_DEVICE_RESULT.SUCCEEDED)) {
            context.setState(new AudioConnectAndPairState());
        } else {
            // We support device pairing only for the audio jack device.
            listener.devicePairingFailed(RuaWrapperError.CommunicationError.DeviceNotConnected);
        }
    }

    @Override
    public void pairingFinished(RuaConnectivityHelper context) {}

    @Override
    public void onError(RuaConnectivityHelper context, RuaWrapperError error, ConnectivitySettings.ConnectivityType connectivityType) {}
}
