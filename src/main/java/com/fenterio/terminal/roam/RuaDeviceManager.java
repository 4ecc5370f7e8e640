/*
 * Wraps the reader library's DeviceManager, obtained for DeviceType.RP450c, behind a process-wide
 * instance that exists only after initialize(Context) has run. Callers activate a device first,
 * either the audio jack reader or a given Device, and then call initializeActiveManager with a
 * status handler. The manager keeps the active device, the connectivity type and an initialized
 * flag. Releasing registers a temporary listener on the stored status handler and polls for the
 * disconnect callback for up to 18 seconds. An IllegalArgumentException from initialize leads to
 * one reactivation and one more initialize attempt.
 */
package com.fenterio.terminal.roam;

import android.content.Context;

import com.fenterio.terminal.roam.ConnectivitySettings.ConnectivityType;
import com.fenterio.terminal.roam.connectivity.DeviceConnectionStatusHandler;
import com.fenterio.terminal.roam.connectivity.RuaConnectivityHelper;
import com.fenterio.terminal.roam.connectivity.RuaDeviceStatusHandler;
import com.roam.roamreaderunifiedapi.DeviceManager;
import com.roam.roamreaderunifiedapi.RoamReaderUnifiedAPI;
import com.roam.roamreaderunifiedapi.constants.CommunicationType;
import com.roam.roamreaderunifiedapi.constants.DeviceType;
import com.roam.roamreaderunifiedapi.data.Device;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.concurrent.atomic.AtomicBoolean;

public class RuaDeviceManager {

    private static final Logger LOG = LoggerFactory.getLogger(RuaDeviceManager.class);

    /**
     * Null until initialize runs; getInstance returns null before that, and each initialize call
     * replaces the instance.
     */
    private static RuaDeviceManager instance = null;
    private DeviceManager deviceManager = null;
    private Device device = null;
    private RuaDeviceStatusHandler statusHandler = null;

    // track state for reconnection
    private ConnectivityType connectivityType = ConnectivityType.AUDIO;

    /**
     * Set true only by a successful initialize, in the same step that stores statusHandler, so
     * while it is true statusHandler is not null.
     */
    private boolean initialized = false;
    private Context context = null;

    public static void initialize(Context context) {
        instance = new RuaDeviceManager(context);
    }

    public static RuaDeviceManager getInstance() {
        return instance;
    }


    // device could be null at this point
    public Device getDevice() {
        return device;
    }

    public DeviceManager getDeviceManager() {
        return deviceManager;
    }

    /**
     * resetState runs before the library manager is fetched, so a new instance starts not
     * initialized, with AUDIO connectivity and no device.
     */
    private RuaDeviceManager(Context context) {
        deviceManager = null;
        this.context = context;
        resetState();
        deviceManager = RoamReaderUnifiedAPI.getDeviceManager(DeviceType.RP450c);
    }

    /**
     * Leaves deviceManager and statusHandler alone, so the same library manager object is reused
     * after a release.
     */
    private void resetState() {
        initialized = false;
        connectivityType = ConnectivityType.AUDIO;
        device = null;
    }

    /**
     * Releases without waiting for a disconnect callback, and does nothing unless a successful
     * initialize has happened since the last release.
     */
    public void releaseDeviceManager() {
    	
        if (initialized) {
            LOG.debug("RuaDeviceManager:: releaseDeviceManagerAfterDisconnected");
            initialized = false;
            deviceManager.release();
            resetState();
        }
    }

    /**
     * Clears the flag without releasing the library manager, so later release calls skip
     * deviceManager.release() until initialize succeeds again; it does nothing unless connectivity
     * is currently AUDIO.
     */
    public void useAudioDevice(RuaConnectivityHelper helper) {
        if (isAudioConnectivity()) {
            initialized = false;
            helper.setAudioDevice();
        }
    }
    
    
    /**
     * Blocks the calling thread until the status handler reports a disconnect, up to 18 seconds,
     * and does nothing when not initialized.
     */
    private void releaseDeviceManagerAndWait() {
        if (initialized) {
            LOG.info("[releaseDeviceManager] Starting to release device manager.");
            initialized = false;

            // An AtomicBoolean, so the anonymous listener can set a flag the loop below can
            // read.
            final AtomicBoolean disconnected = new AtomicBoolean(false);

            // Any connection callback unregisters this listener, but only onDisconnected sets the
            // flag that ends the wait.
            DeviceConnectionStatusHandler listener = new DeviceConnectionStatusHandler() {
                @Override
                public void onConnected(ConnectivityType connectivityType) {
                    statusHandler.removeRuaWrapperConnectionListener(this);
                }

                @Override
                public void onError(String errorMessage, ConnectivityType connectivityType) {
                    statusHandler.removeRuaWrapperConnectionListener(this);
                }

                @Override
                public void onDisconnected(ConnectivityType connectivityType) {
                    statusHandler.removeRuaWrapperConnectionListener(this);
                    disconnected.set(true);

                }
            };

            // Registered before release() so a disconnect reported during the release call is not
            // missed.
            statusHandler.addRuaWrapperConnectionListener(listener);

            deviceManager.release();
            // Clears the device and sets connectivity back to AUDIO, so callers that need the
            // previous device must read it before calling this.
            resetState();

            // wait up to 18 seconds for the disconnect
            for (int i = 0; i < 180; i++) {
                try {
                    Thread.currentThread();
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    // Restores the interrupt status and stops waiting, leaving the release in
                    // place without a confirmed disconnect.
                    Thread.currentThread().interrupt();
                    break;
                }

                if (disconnected.get()){
                    break; // done
                }
            }
            // Removes the listener again for the case where no disconnect arrived before the loop
            // ended.
            statusHandler.removeRuaWrapperConnectionListener(listener);
        }
    }

    /**
     * Always goes through the waiting release first, then activates an AudioJack device built from
     * the manager's type with a fixed name. It does not set the device field, and on failure it
     * leaves connectivityType as it was.
     */
    public boolean activateAudioDevice() {
        LOG.info("RuaDeviceManager:: activateAudioDevice");

        releaseDeviceManagerAndWait();

        boolean result = deviceManager.getConfigurationManager().activateDevice(new Device(deviceManager.getType(), CommunicationType.AudioJack, "RP457c Audio", "RP457c Audio"));
        if (!result) {
            LOG.error("RuaDeviceManager:: activateDevice for audio failed");
            return false;
        }
        connectivityType = ConnectivityType.AUDIO;
        return true;
    }

    public boolean isAudioConnectivity() {
        return connectivityType == ConnectivityType.AUDIO;
    }

    public boolean isBluetoothConnectivity() {
        return connectivityType == ConnectivityType.BLUETOOTH;
    }

    /**
     * Returns false only when both devices are present, have the same connection type and have
     * names that are equal ignoring case; for example, a current "RP457c" and a new "rp457C" of
     * the same type count as unchanged, so the release is skipped. A null on either side, or a
     * null name, counts as a change.
     */
    private boolean isDeviceChanged(Device newDevice) {
        boolean result = true;

        if ((device != null) && (newDevice != null)) {
            if (newDevice.getConnectionType() != device.getConnectionType()) {
                result = true;
            } else if (newDevice.getName() != null && device.getName() != null && newDevice
                    .getName()
                    .equalsIgnoreCase(device.getName())) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Attempts to activate device but does not initialize it.
     *
     * @param device Device object containing device information.
     *
     * @return <code>true</code> if device successfully activated. <code>false</code> otherwise.
     */
    public boolean activateDevice2(Device device) {
        LOG.info("[activateDevice] Activating device [{}]", device.getName());

        if (isDeviceChanged(device)) {
            LOG.info("[activateDevice] Releasing active device manager.");
            releaseDeviceManagerAndWait();
        }

        if (!deviceManager.getConfigurationManager().activateDevice(device)) {
            LOG.error("[activateDevice] Failed to activate device [{}]", device.getName());
            this.device = null;
            return false;
        }

        LOG.info("[activateDevice] Successfully activated device [{}]", device.getName());
        this.device = device;
        this.connectivityType = RuaConnectivityHelper.convertFromRuaCommunicationType(device.getConnectionType());

        return true;
    }

    public boolean initializeActiveManager(RuaDeviceStatusHandler ruaDeviceStatusHandler) {
        LOG.debug("RuaDeviceManager:: initializeActiveManager");
        // Passing true allows exactly one retry, so initialize is attempted at most twice.
        return initializeWithRetry(ruaDeviceStatusHandler, true);
    }

    private boolean initializeWithRetry(RuaDeviceStatusHandler ruaDeviceStatusHandler, boolean retry) {

        // An already initialized manager is not released here; the state is only logged before
        // initialize runs again.
        if (initialized) {
            LOG.debug("RuaDeviceManager:: initializing without releasing");
        }
        try {

            if (!deviceManager.initialize(context, ruaDeviceStatusHandler)) {
                LOG.error("RuaDeviceManager:: initialize failed");
                return false;
            }
            else {
            	statusHandler = ruaDeviceStatusHandler;
                initialized = true;
                return true;
            }
        }
        catch (IllegalArgumentException e) {
            // reactivate the device and retry once
            if (!retry) {
                LOG.error("RuaDeviceManager:: initialize exception but no retries left {}", e.getMessage());
                return false;
            }

            LOG.error("RuaDeviceManager:: retrying because initialize exception {}", e.getMessage());
            if (isAudioConnectivity()) {
                activateAudioDevice();
            } else {
                // Saved before the release because resetState clears the device field, so
                // reactivation uses the device that was active when initialize failed.
                Device lastDevice = device;
                releaseDeviceManagerAndWait();
                activateDevice2(lastDevice);
            }
            // retry is false on this call, so a second IllegalArgumentException returns false
            // instead of recursing again.
            return initializeWithRetry(ruaDeviceStatusHandler, false);
        }

    }

    /**
     * Uses the waiting release, so the caller can block for up to 18 seconds while the reader
     * disconnects.
     */
    public void disconnect() {
        LOG.info("RuaDeviceManager:: disconnect");
        if (deviceManager != null) {
            releaseDeviceManagerAndWait();
        }
    }
}
