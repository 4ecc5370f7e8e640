/*
 * Wraps a device search listener and forwards each of its three events by posting a Runnable to
 * the dispatcher, which then calls the wrapped listener with the same arguments. DeviceManager2
 * wraps the caller's listener in this at the start of every search, including searches that end at
 * once with an empty result.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionMethod;

import java.util.List;

class DispatchingDevicesSearchListener implements ECLDevicesSearchingListener {
    private ECLDevicesSearchingListener listener;
    private ECLDispatcher dispatcher;

    DispatchingDevicesSearchListener(ECLDevicesSearchingListener listener, ECLDispatcher dispatcher) {
        this.listener = listener;
        this.dispatcher = dispatcher;
    }

    @Override
    public void uponSearchingDevice(final ECLConnectionMethod connectionMethod) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.uponSearchingDevice(connectionMethod);
            }
        });
    }

    @Override
    public void devicesSearchFound(final String name, final ECLDeviceConnectionType connection) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.devicesSearchFound(name, connection);
            }
        });
    }

    @Override
    public void devicesSearchDone(final List<ECLDeviceSearchResult> results) {
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                // The results list is passed on by reference, not copied.
                listener.devicesSearchDone(results);
            }
        });
    }
}
