/*
 * Adapts the reader library's DeviceStatusHandler callbacks to DeviceConnectionStatusHandler
 * listeners, tagging each event with the connectivity type fixed at construction. The listener
 * list is guarded by its own monitor. Each callback copies the list under that lock and notifies
 * outside it, so a listener can add or remove listeners during notification without a
 * ConcurrentModificationException. A disconnect also releases the shared device manager once the
 * loop has finished.
 */
package com.fenterio.terminal.roam.connectivity;

import com.fenterio.terminal.roam.ConnectivitySettings;
import com.fenterio.terminal.roam.RuaDeviceManager;
import com.roam.roamreaderunifiedapi.callback.DeviceStatusHandler;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RuaDeviceStatusHandler implements DeviceStatusHandler {
    private static final Logger logger = LoggerFactory.getLogger(RuaDeviceStatusHandler.class);

    private List<DeviceConnectionStatusHandler> listeners = new ArrayList<>();
    private ConnectivitySettings.ConnectivityType connectivityType;

    public RuaDeviceStatusHandler(ConnectivitySettings.ConnectivityType connectivityType) {
        this.connectivityType = connectivityType;
    }

    public void addRuaWrapperConnectionListener(DeviceConnectionStatusHandler listener) {
        synchronized (listeners) {
            // Duplicates are skipped, so a listener added twice is notified once per event and a
            // single remove call unregisters it.
            if(listeners.contains(listener))
                return;
            listeners.add(listener);
        }
    }

    public void removeRuaWrapperConnectionListener(DeviceConnectionStatusHandler listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onConnected() {
        logger.debug("RuaDeviceStatusHandler::onConnected");

        List<DeviceConnectionStatusHandler> listenersCopy;
        synchronized (listeners) {
            listenersCopy = new ArrayList<>(listeners);
        }
        for(DeviceConnectionStatusHandler listener : listenersCopy)
            listener.onConnected(connectivityType);
    }

    @Override
    public void onDisconnected() {
        logger.debug("RuaConnectivityHelper::onDisconnected");
        List<DeviceConnectionStatusHandler> listenersCopy;
        synchronized (listeners) {
            listenersCopy = new ArrayList<>(listeners);
        }
        for(DeviceConnectionStatusHandler listener : listenersCopy)
            listener.onDisconnected(connectivityType);

        // Runs after the loop, so the release follows every listener's onDisconnected; it happens
        // even when no listener is registered.
        RuaDeviceManager.getInstance().releaseDeviceManager();
    }

    @Override
    public void onError(String error) {
        logger.debug("RuaConnectivityHelper::onError, error({})", error);

        List<DeviceConnectionStatusHandler> listenersCopy;
        synchronized (listeners) {
            listenersCopy = new ArrayList<>(listeners);
        }
        for(DeviceConnectionStatusHandler listener : listenersCopy)
            listener.onError(error, connectivityType);
    }
}
