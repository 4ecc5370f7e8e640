/*
 * Fans device connection, power and status-refresh events out to every registered
 * ECLDeviceStatusListener. Each event is posted to the ECLDispatcher as a Runnable that loops over
 * the listeners. The list here is a plain ArrayList with no lock and no copy, so each loop walks
 * the live list as it stands when the dispatcher runs the Runnable.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

import java.util.ArrayList;
import java.util.List;

class DeviceStatusListenerBroadcaster
        implements ECLDeviceStatusListener {

    ECLDispatcher dispatcher;
    List<ECLDeviceStatusListener> listeners;

    DeviceStatusListenerBroadcaster(ECLDispatcher dispatcher) {
        this.dispatcher = dispatcher;

        // ArrayList iterators are fail-fast: adding or removing a listener while a delivery loop
        // is running, including from inside a listener callback, throws
        // ConcurrentModificationException.
        listeners = new ArrayList<ECLDeviceStatusListener>();
    }

    /**
     * Skips a listener already present by equals, so registering twice still delivers each event
     * once.
     */
    void addListener(ECLDeviceStatusListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void removeListener(ECLDeviceStatusListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void deviceConnectionStateChanged(final ECLDeviceInterface device,
                                             final ECLDeviceConnectionState state) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                for (ECLDeviceStatusListener listener : listeners) {
                    listener.deviceConnectionStateChanged(device, state);
                }
            }
        });
    }

    @Override
    public void devicePowerStateChanged(final ECLDeviceInterface device,
                                        final ECLDevicePowerState state) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                for (ECLDeviceStatusListener listener : listeners) {
                    listener.devicePowerStateChanged(device, state);
                }
            }
        });
    }

    /**
     * The same withErrors list reference is forwarded unchanged to every listener.
     */
    @Override
    public void refreshStatusDidFail(final ECLDeviceInterface forDevice,
                                     final List<ECCError> withErrors) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                for (ECLDeviceStatusListener listener : listeners) {
                    listener.refreshStatusDidFail(forDevice, withErrors);
                }
            }
        });
    }

    @Override
    public void refreshStatusDidComplete() {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                for (ECLDeviceStatusListener listener : listeners) {
                    listener.refreshStatusDidComplete();
                }
            }
        });
    }
}
