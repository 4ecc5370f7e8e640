/*
 * Forwards connection events from the Ingenico RBA wrapper to every registered
 * RBAConnectionListener and converts wrapper data types into commerce types on the way.
 * addListener and removeListener change a shared list under its own monitor. Each event handler
 * iterates over a copy taken by snapshotListeners, so listeners run in registration order and
 * without the lock held.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperConnectionListener;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RBAProxyConnectionListener implements IngenicoRbaWrapperConnectionListener {
    private static final Logger logger = LoggerFactory.getLogger(RBAProxyConnectionListener.class);
    private final List<RBAConnectionListener> listeners = new ArrayList<>();

    /**
     * Adds a RBAProxy Connection listener to the list of listeners. Listeners are executed in the order they were added.
     *
     * @param listener the listener to be added
     */
    void addListener(RBAConnectionListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Removes a specific connection listener
     *
     * @param listener the listener to be removed
     */
    void removeListener(RBAConnectionListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public void uponConnectingDevice(ECLConnectionMethod connectionMethod) {
        // The snapshot lets a listener add or remove listeners from inside its callback without
        // disturbing this loop; such changes take effect from the next event.
        for (RBAConnectionListener listener : snapshotListeners()) {
            listener.onConnectingDevice(connectionMethod);
        }
    }

    @Override
    public void onDeviceConnect(IngenicoDeviceInformation deviceInformation, ConnectivitySettings connectionSettings) {
        // Converted once before the loop, so every listener receives the same
        // ECLCardReaderAttributes instance.
        ECLCardReaderAttributes cardReaderAttributes = RBADeviceInformationToCardReaderAttributes.convert(deviceInformation);
        for (RBAConnectionListener listener : snapshotListeners()) {
            listener.onDeviceConnect(cardReaderAttributes, connectionSettings);
        }
    }

    @Override
    public void onDeviceConnectFailure(IngenicoRbaWrapperError error) {
        error.getCode();
        // Unlike onDeviceConnect, the conversion runs inside the loop, so each listener gets its
        // own converted error object.
        for (RBAConnectionListener listener : snapshotListeners())
            listener.onDeviceConnectFailure(RBAWrapperErrorToCommerceError.convert(error));
    }

    @Override
    public void onDeviceDisconnect() {
        for (RBAConnectionListener listener : snapshotListeners()) {
            listener.onDisconnect();
        }
    }

    @Override
    public void onDeviceDisconnectForUpdate() {
        for (RBAConnectionListener listener : snapshotListeners())
            listener.onDisconnectForUpdate();
    }

    /**
     * Copies the list under the same monitor used by add and remove, so iteration never sees a
     * half-applied change.
     */
    private List<RBAConnectionListener> snapshotListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }
}
