/*
 * Forwards firmware and product update events from the card reader wrapper to registered
 * RuaUpdateListener instances. Each handler logs, copies the listener list while holding its
 * monitor, and then calls every listener in the copy outside the lock, so listeners may register
 * or unregister during a callback. Update types are mapped to commerce update types and wrapper
 * errors are converted to commerce errors before delivery.
 */
package com.fenterio.commerce;

import com.fenterio.terminal.roam.RuaWrapperUpdateListener;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.models.UpdateType;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation of the {@link RuaWrapperUpdateListener} for all update listeners of RUA devices.
 */
class RuaProxyUpdateListener implements RuaWrapperUpdateListener {
    private static final Logger logger = LoggerFactory.getLogger(RuaProxyUpdateListener.class);

    /**
     * Guarded by its own monitor; as an ArrayList it keeps duplicates, so a listener added twice
     * gets every event twice.
     */
    private final List<RuaUpdateListener> updateListeners = new ArrayList<RuaUpdateListener>();

    /**
     * @param updateListener Listener for update events. In particular, RUA firmware/product updates.
     */
    void addUpdateListener(RuaUpdateListener updateListener) {
        synchronized (updateListeners) {
            updateListeners.add(updateListener);
        }
    }

    /**
     * @param updateListener Listener to be removed.
     */
    void removeUpdateListener(RuaUpdateListener updateListener) {
        synchronized(updateListeners) {
            // Only the first equal entry is removed; removing an absent listener does nothing.
            updateListeners.remove(updateListener);
        }
    }

    //region RuaWrapperUpdateListener
    @Override
    public void onDeviceUpdateStarting(UpdateType ruaUpdateType) {
        logger.info("RuaProxyUpdateListener: onDeviceUpdateStarting");
        final ECLCommerceCardReaderUpdateType updateType;

        // Only BOTH, FENTERIO and FIRMWARE are mapped. Any other value, including null, is forwarded
        // as a null update type, so implementations of ondeviceUpdateStarting must accept null.
        if (ruaUpdateType == UpdateType.BOTH) {
            updateType = ECLCommerceCardReaderUpdateType.BOTH;
        } else if (ruaUpdateType == UpdateType.FENTERIO) {
            updateType = ECLCommerceCardReaderUpdateType.FENTERIO;
        } else if (ruaUpdateType == UpdateType.FIRMWARE) {
            updateType = ECLCommerceCardReaderUpdateType.FIRMWARE;
        } else {
            updateType = null;
        }

        final List<RuaUpdateListener> listeners;

        synchronized (updateListeners) {
            listeners = new ArrayList<RuaUpdateListener>(updateListeners);
        }
        for (RuaUpdateListener listener : listeners) {
            // Every listener receives the same mapped value, which is computed once above the
            // lock.
            listener.ondeviceUpdateStarting(updateType);
        }
    }

    @Override
    public void onDeviceUpdateFailure(RuaWrapperError ruaWrapperError) {
        logger.info("RuaProxyUpdateListener: onDeviceUpdateFailure - error = {}", ruaWrapperError.getCode());

        final List<RuaUpdateListener> listeners;

        synchronized (updateListeners) {
            listeners = new ArrayList<RuaUpdateListener>(updateListeners);
        }
        for (RuaUpdateListener listener : listeners) {
            // The conversion runs inside the loop, once for each listener, so listeners get
            // separately converted error objects rather than one shared instance.
            listener.onDeviceUpdateFailure(RuaWrapperErrorToCommerceError.convert(ruaWrapperError));
        }
    }

    @Override
    public void onDeviceUpdateSuccess() {
        logger.info("RuaProxyUpdateListener: onDeviceUpdateSuccess");

        final List<RuaUpdateListener> listeners;

        synchronized (updateListeners) {
            listeners = new ArrayList<RuaUpdateListener>(updateListeners);
        }
        for (RuaUpdateListener listener : listeners) {
            listener.onDeviceUpdateSuccess();
        }
    }
    //endregion
}
