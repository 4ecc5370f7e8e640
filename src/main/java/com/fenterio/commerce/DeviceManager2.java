/*
 * Keeps the device providers, the selected device and the state of one multi-provider device
 * search. startDeviceSearchWithProviders records the providers taking part and asks each to
 * search; they report through onDeviceFound and onProviderSearchDone, and the search ends when the
 * last reports done, when the timeout posted on workDispatcher fires, or on stopFindingDevices.
 * Caller callbacks go through callbackDispatcher. setDevice moves status listeners and the
 * disconnect watcher onto the new device, and a selected card reader's disconnect clears the
 * selection. Search state is changed under synchronized(this).
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLConnectionConfiguration;
import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.commerce.datatype.ECLDeviceProviderType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DeviceManager2<DeviceType extends ECLDeviceInterface> implements DeviceProviderSearchingListener, ECLCardReaderListener, ECLDevicesInterface<DeviceType> {
    protected static final Logger LOG = LoggerFactory.getLogger(DeviceManager2.class);
    // the currently selected device/card reader
    private DeviceType device;
    // the list of providers added with addProvider
    private HashSet<DeviceProvider<DeviceType>> providers;
    // the set of providers currently searching for devices
    private HashSet<DeviceProvider<DeviceType>> providersSearching = new HashSet<DeviceProvider<DeviceType>>();
    // the search ID, incremented for each find devices
    private int searchId = 0;
    // the ECLDevicesSearchingListener passed to findDevices
    private ECLDevicesSearchingListener searchListener;
    // the ECLDispatcher used to send callback events
    protected ECLDispatcher callbackDispatcher;
    // the ECLDispatcher used to do the work
    protected ECLDispatcher workDispatcher;
    /**
     * Registered on the selected card reader by setDevice; its disconnect callback clears the
     * selection.
     */
    private CardReaderDisconnectWatcher cardReaderWatcher;
    // the status listeners passed to addStatusListener
    private List<ECLDeviceStatusListener> statusListeners;
    /**
     * Passed to each selected CardReader through setProduction in setDevice.
     */
    private boolean autoReconnect;

    /**
     * callbackDispatcher carries caller callbacks, workDispatcher carries the search timeout task.
     */
    public DeviceManager2(ECLDispatcher callbackDispatcher, ECLDispatcher workDispatcher) {
        this.callbackDispatcher = callbackDispatcher;
        this.workDispatcher = workDispatcher;
        providers = new HashSet<DeviceProvider<DeviceType>>();
        // The watcher reaches the manager only through a weak reference, so being registered on a
        // card reader does not by itself keep this manager reachable; once the manager is
        // collected, a disconnect does nothing.
        final WeakReference<DeviceManager2<DeviceType>> weakThis = new WeakReference<DeviceManager2<DeviceType>>(this);
        cardReaderWatcher = new CardReaderDisconnectWatcher() {
            @Override
            public void onCardReaderDisconnected() {
                DeviceManager2<DeviceType> m = weakThis.get();
                if(m != null) {
                    m.setDevice(null);
                }
            }
        };

        statusListeners = new ArrayList<ECLDeviceStatusListener>();
    }

    void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    private boolean isAutoReconnect() {
        return autoReconnect;
    }

    /**
     * Providers live in a HashSet, so adding one already present by equals does nothing.
     */
    void addProvider(DeviceProvider<DeviceType> provider) {
        providers.add(provider);
    }

    /**
     * Returns the live set, not a copy.
     */
    Set<DeviceProvider<DeviceType>> getProviders() {
        return providers;
    }

    public boolean hasDevice() {
        return device != null;
    }

    /**
     * Stored as given and only read by matchesConfiguration, which is false until one is set.
     */
    private ECLConnectionConfiguration connectionConfiguration;

    public void setConnectionConfiguration(ECLConnectionConfiguration connectionConfig) {
        connectionConfiguration = connectionConfig;
    }

    public boolean matchesConfiguration(ECLConnectionConfiguration connectionConfig){
        return connectionConfiguration != null && connectionConfiguration.isSameConfiguration(connectionConfig);
    }

    /**
     * If no card reader has been selected, selects the default device of the first provider in providers
     * which returns one from getDefaultDevice.
     */
    public void selectDefaultDevice() {
        // if we don't have a card reader set
        if(getCurrentDevice() == null) {
            // ask all of the providers
            for(DeviceProvider<DeviceType> provider: providers) {
                // if the provider has a default card reader
                DeviceType defaultDevice = (DeviceType) provider.getDefaultDevice();
                if(defaultDevice != null) {
                    // set the device to it and end the search
                    setDevice(defaultDevice);
                    // providers is a HashSet, so when several providers have a default device the
                    // one chosen depends on the set's iteration order.
                    break;
                }
            }
        }
    }

    /**
     * Gets the currently selected device.
     *
     * @return the selected device, or null if no selected device.
     */
    public DeviceType getCurrentDevice() {
        return device;
    }

    /**
     * Sets the current device.
     *
     * @param device the new device, or null.
     */
    protected void setDevice(DeviceType device) {
        // if we're setting it to the same card reader
        if(device == this.device) return;

        // release the previous card reader if necessary
        if (this.device != null) {
            // Lets the outgoing device release itself, then strips the status listeners this
            // manager had added, so listeners follow the selection instead of piling up on old
            // devices.
            this.device.deviceWillBeReleased();
            for(ECLDeviceStatusListener statusListener: statusListeners) {
                this.device.removeStatusListener(statusListener);
            }
        }

        // attachDevice detaches the watcher from the old reader first; with null or a
        // non-card-reader device it stays detached.
        cardReaderWatcher.attachDevice(device);

        this.device = device;
        if(this.device instanceof CardReader) {
            final CardReader languageReader = (CardReader)this.device;
            // For a CardReader, resetLanguage runs on a fresh thread so setDevice returns without
            // waiting for it, and the reader's production flag is then set from autoReconnect.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    languageReader.resetLanguage();
                }
            }).start();
            ((CardReader)this.device).setProduction(isAutoReconnect());
        }


        // Adds every registered status listener to the new device; the early return for an
        // identical device keeps them from being added twice.
        if (this.device != null) {
            for(ECLDeviceStatusListener statusListener: statusListeners) {
                this.device.addStatusListener(statusListener);
            }
        }
    }

    /**
     * Looks for an {@link ECLCardReaderInterface} by name.  Set to null if the device is not found.
     *
     * @param newDeviceName The name of the new card reader.
     * @param newDeviceConnectionTypes The set of acceptable connection types.
     * @return the new selected card reader
     */
    public DeviceType selectDeviceByName(String newDeviceName, EnumSet<ECLDeviceConnectionType> newDeviceConnectionTypes) {
        // An empty name is treated as deselecting: the current device is released and null
        // returned.
        if(newDeviceName == null || newDeviceName.isEmpty()) {
            LOG.warn("newDeviceName parameter was empty, setting selected device to null");
            setDevice(null);
            return null;
        }

        // A device whose name already matches by isNameEqual is returned without asking providers,
        // so its connection types are not rechecked against newDeviceConnectionTypes.
        if(device != null && device.isNameEqual(newDeviceName)) {
            LOG.warn("same device found, returning cached instance");
            return device;
        }

        DeviceType newDevice = null;
        // The first provider in set iteration order that returns a device wins; later providers
        // are not asked.
        for(DeviceProvider<DeviceType> provider: providers) {
            newDevice = provider.provide(newDeviceName, newDeviceConnectionTypes);
            if (newDevice != null) {
                LOG.info("provider found, setting selected device to: {}", newDeviceName);
                setDevice(newDevice);
                return newDevice;
            }
        }

        // When no provider knows the name the old selection is released too, so a failed lookup
        // leaves no device selected.
        LOG.warn("no suitable provider found for device, setting selected device to null");
        setDevice(null);
        return null;
    }

    @Override
    public ECCError findDevices(ECLDevicesSearchingListener listener, EnumSet<ECLDeviceConnectionType> connectionTypes, int timeout) {
        // Plain searches never disconnect already connected devices.
        return findDevicesWithDisconnectOption(listener, connectionTypes, false, timeout);
    }

    @Override
    public ECCError findDevices(ECLDevicesSearchingListener listener, EnumSet<ECLDeviceConnectionType> connectionTypes, EnumSet<ECLDeviceProviderType> providerTypes, int timeout) {
        return findDevicesWithDisconnectOption(listener, connectionTypes, providerTypes, false, timeout);
    }

    @Override
    public ECCError findPairableDevices(ECLDevicesSearchingListener listener, int timeout) {
        // A pairable-only search passes null connection types and, via startDeviceSearch, the
        // enabled provider types.
        return startDeviceSearch(listener, null, false, timeout, true);
    }

    @Override
    public ECCError findPairableDevices(ECLDevicesSearchingListener listener, EnumSet<ECLDeviceProviderType> providerTypes, int timeout) {
        return startDeviceSearchWithProviders(listener, null, providerTypes, false, timeout, true);
    }

    @Override
    public ECCError findDevicesWithDisconnectOption(ECLDevicesSearchingListener listener,
                                                    EnumSet<ECLDeviceConnectionType> connectionTypes,
                                                    boolean disconnectConnectedDevices, int timeout) {
        return startDeviceSearch(listener, connectionTypes, disconnectConnectedDevices, timeout, false);
    }

    @Override
    public ECCError findDevicesWithDisconnectOption(ECLDevicesSearchingListener listener,
                                                    EnumSet<ECLDeviceConnectionType> connectionTypes,
                                                    EnumSet<ECLDeviceProviderType> providerTypes,
                                                    boolean disconnectConnectedDevices,
                                                    int timeout) {
        return startDeviceSearchWithProviders(listener, connectionTypes, providerTypes, disconnectConnectedDevices, timeout, false);
    }

    public ECCError startDeviceSearch(ECLDevicesSearchingListener listener, EnumSet<ECLDeviceConnectionType> connectionTypes,
                                      boolean disconnectConnectedDevices, int timeout, boolean onlyPairable) {
        // Fills in providerTypes from the enabled provider types of the shared
        // ECLConnectionConfiguration instance.
        return startDeviceSearchWithProviders(listener,
                                              connectionTypes,
                                              ECLConnectionConfiguration.getInstance().getEnabledProviderTypes(),
                                              disconnectConnectedDevices,
                                              timeout,
                                              onlyPairable);
    }

    public ECCError startDeviceSearchWithProviders(ECLDevicesSearchingListener listener,
                                                   EnumSet<ECLDeviceConnectionType> connectionTypes,
                                                   EnumSet<ECLDeviceProviderType> providerTypes,
                                                   boolean disconnectConnectedDevices,
                                                   int timeout, boolean onlyPairable) {
        // The caller's listener is replaced by a dispatching wrapper before any check, so every
        // result, including the immediate empty one, is posted through callbackDispatcher. A null
        // return means the search was started or already completed; only a search in progress
        // returns an error.
        LOG.info("findDevices");

        // wrap listener in DispatchingDevicesSearchListener to dispatch callback events on the callback dispatcher
        listener = new DispatchingDevicesSearchListener(listener, callbackDispatcher);

        // if no providers or timeout of 0
        if(providers.size() == 0 || timeout <= 0) {
            // end the search
            listener.devicesSearchDone(new ArrayList<ECLDeviceSearchResult>());
            // Example: a timeout of 0 ends at once with an empty list without touching
            // searchListener, so it succeeds even while another search runs.
            return null;
        }

        // From here the search state is changed under the same lock that provider callbacks,
        // stopFindingDevices and the timeout task take.
        synchronized (this) {
            // if in progress
            if(this.searchListener != null) {
                // A non-null searchListener marks a running search; the new listener gets no
                // callback, only the returned error.
                LOG.info("findDevices: search in progress. ending");
                // send search already in progress error
                return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderSearchInProgress);
            }

            // Rebuilt for this search; providers outside it have their later callbacks ignored.
            providersSearching.clear();

            // if providerTypes is not null, we look for just providers that are part of providerTypes set
            if(providerTypes != null) {
                for (DeviceProvider<DeviceType> provider : providers) {
                    // add providers we're searching to list
                    if(providerTypes.contains(provider.getDeviceProviderType())) {
                        providersSearching.add(provider);
                    }
                }

                // If no added provider has a requested type, the search ends at once with an empty
                // list and no search state is kept.
                if(providersSearching.isEmpty()) {
                    LOG.info("findDevices: no providers enabled. ending");
                    listener.devicesSearchDone(new ArrayList<ECLDeviceSearchResult>());
                    return null;
                }

            } else {
                // A null providerTypes means every added provider searches.
                providersSearching.addAll(providers);
            }

            // increment the search ID
            searchId += 1;

            // A fresh list per search, so a list already handed to devicesSearchDone is not
            // appended to by a later search.
            searchResults = new ArrayList<ECLDeviceSearchResult>();

            this.connectionTypes = connectionTypes;
            this.onlyPairable = onlyPairable;
            // remember listener
            searchListener = listener;

            LOG.info("findDevices: calling each provider to find device with {} connections, timeout = {} seconds, onlyPairable = {}",
                    connectionTypes, Integer.toString(timeout), (onlyPairable ? "true" : "false"));
            // Iterates over a copy because a provider may report done from inside its find call on
            // this thread; the lock is reentrant, onProviderSearchDone then removes it from
            // providersSearching, and iterating the set itself would throw
            // ConcurrentModificationException.
            for (DeviceProvider<DeviceType> provider : new HashSet<DeviceProvider<DeviceType>>(providersSearching)) {
                LOG.info("findDevices: calling findDevice for {}", provider.getClass().getSimpleName());

                // Each provider gets its own filter built with the current searchId and this
                // manager passed twice.
                DeviceProviderSearchingListenerFilter<DeviceType> listenerFilter =
                        new DeviceProviderSearchingListenerFilter<DeviceType>(searchId, this, this);
                if (onlyPairable) {
                    provider.findPairableDevice(listenerFilter, timeout);
                } else {
                    provider.findDevice(listenerFilter, connectionTypes, disconnectConnectedDevices, timeout);
                }
            }

            // If every provider already finished inside its find call, no timeout is scheduled.
            if(!providersSearching.isEmpty()) {
                // Scheduled only after every provider was called, so the countdown starts once the
                // search is fully launched.
                scheduleSearchTimeout(timeout);
            }
            return null;
        }
    }

    private void scheduleSearchTimeout(final int timeout)
    {
        // The task locks on this manager through socket, the same monitor the other search methods
        // use.
        final DeviceManager2 socket = this;
        searchTimeoutTask = new Runnable() {
            @Override
            public void run() {
                // If the search already finished or was stopped, providersSearching is empty and
                // the task does nothing.
                synchronized(socket) {
                    // if any provider is still searching
                    if(providersSearching.size() > 0) {
                        LOG.info("Devices: findDevices timeout, canceling search");
                        // cancel search by calling stopFindingDevice on each provider still searching
                        for(DeviceProvider provider: new HashSet<DeviceProvider<DeviceType>>(providersSearching)) {
                            // Each provider still searching is stopped and then marked done, so
                            // the last one takes the normal completion path and the listener
                            // receives whatever results were collected.
                            provider.stopFindingDevice();
                            onProviderSearchDone(provider);
                        }
                    }
                }
            }
        };
        // timeout is in seconds: 30 becomes a delay of 30000 milliseconds; values above 2147483
        // overflow the int product.
        workDispatcher.postRunnableDelayed(searchTimeoutTask, timeout * 1000);
    }
    /**
     * Holds the pending timeout so cancelSearchTimeout can remove it; null when none is pending.
     */
    private Runnable searchTimeoutTask;

    public void stopFindingDevices() {
        // A stopped search sends no devicesSearchDone, and clearing providersSearching makes any
        // late provider callbacks for it be ignored.
        LOG.info("stopFindingDevices");
        // synchronize access to this
        synchronized(this) {
            // increment the search ID
            searchId += 1;

            // cancel timeoutTask if scheduled
            cancelSearchTimeout();

            // call stopFindingDevice on each provider
            for(DeviceProvider<DeviceType> provider: providersSearching) {
                provider.stopFindingDevice();
            }
            providersSearching.clear();
            // relinquish listener
            searchListener = null;
        }
    }

    /**
     * Read under the lock so a caller sees the value set by the latest start or stop.
     */
    int getSearchId(){
        synchronized (this) {
            return searchId;
        }
    }

    private void cancelSearchTimeout() {
        // Every caller shown here holds the manager's lock.
        if(searchTimeoutTask != null) {
            workDispatcher.cancelRunnable(searchTimeoutTask);
            searchTimeoutTask = null;
        }
    }

    // DeviceProviderSearchingListener implementation. These calls come through the DeviceProviderSearchingListenerFilter
    // attached in the call for findDevice on each provider.
    @Override
    public void uponSearchingDevice(ECLConnectionMethod connectionMethod) {
        // Not synchronized; the event is forwarded only while a search listener is set and dropped
        // otherwise.
        if(searchListener != null) {
            searchListener.uponSearchingDevice(connectionMethod);
        }
    }

    @Override
    public void deviceProviderSearchFound (Object oProvider, String name, ECLDeviceConnectionType connection) {
        // The provider arrives as Object and is cast unchecked to this manager's provider type.
        onDeviceFound((DeviceProvider<DeviceType>) oProvider, name, connection);
    }

    public void onDeviceFound(DeviceProvider<DeviceType> provider, String name, ECLDeviceConnectionType connection) {
        LOG.info("deviceProviderSearchFound: {} found device {} with connection {}", provider.getClass().getSimpleName(), name, connection.toString());

        // synchronize access to this
        synchronized(this) {
            // if we're still searching for this provider
            if (providersSearching.contains(provider)) {
                // Example: a device reported as READER1 and later as reader1 on another connection
                // becomes one result named READER1 holding both connection types; if several
                // results match, the last is used.
                ECLDeviceSearchResult result = null;
                for (ECLDeviceSearchResult device : searchResults) {
                    if (device.getName().equalsIgnoreCase(name)) {
                        result = device;
                    }
                }

                if (result == null) {
                    result = new ECLDeviceSearchResult(name);
                    result.addConnectionType(connection);
                    LOG.info("deviceProviderSearchFound: added device {} with connection {} to list", name, connection.toString());
                    searchResults.add(result);
                } else {
                    LOG.info("deviceProviderSearchFound: added connection {} to device {} already in list", connection.toString(), name);
                    result.addConnectionType(connection);
                }

                // The found event reaches the listener for every report, even one that only adds a
                // connection to an existing result.
                searchListener.devicesSearchFound(name, connection);
            }
            else {
                LOG.info("deviceProviderSearchFound: {} was not in list of providers searching", provider.getClass().getSimpleName());
            }
        }
    }

    @Override
    public void deviceProviderSearchDone(Object oProvider) {
        onProviderSearchDone((DeviceProvider<DeviceType>) oProvider);
    }

    public void onProviderSearchDone(DeviceProvider<DeviceType> provider) {
        LOG.info("deviceProviderSearchDone: {} is done searching", provider.getClass().getSimpleName());
        // synchronize access to this
        synchronized(this) {
            // Done is counted once per provider: the first report removes it from
            // providersSearching and any repeat falls to the logging branch.
            LOG.info("deviceProviderSearchDone: {} is done searching for {} connection", provider.getClass().getSimpleName(), connectionTypes);
            // if we're still searching for this provider
            if(providersSearching.contains(provider)) {
                // remove it form our searching list
                providersSearching.remove(provider);
                // if all providers done searching
                if(providersSearching.size() == 0) {
                    // The listener is saved and searchListener cleared before the callback, which
                    // ends the in-progress state so a new search can start; the collected list is
                    // handed over as is.
                    LOG.info("deviceProviderSearchDone: all providers done searching for {} connection", connectionTypes);
                    // cancel timeout
                    cancelSearchTimeout();
                    // remember the listener
                    ECLDevicesSearchingListener listener = searchListener;
                    // relinquish the listener
                    searchListener = null;
                    // call the callback
                    listener.devicesSearchDone(searchResults);
                } else {
                    LOG.info("deviceProviderSearchDone: other providers still searching");
                }
            } else {
                LOG.info("deviceProviderSearchDone: {} was not in list of providers searching", provider.getClass().getSimpleName());
            }
        }
    }

    @Override
    public DeviceType getSelectedDevice() {
        // Interface aliases for getCurrentDevice and selectDeviceByName.
        return this.getCurrentDevice();
    }

    @Override
    public DeviceType setDeviceToUse(String name, EnumSet<ECLDeviceConnectionType> connectionTypes) {
        return this.selectDeviceByName(name, connectionTypes);
    }

    @Override
    public void applicationMovingToBackground() {
        // Forwards the lifecycle change to every added provider, whether or not it is searching.
        for(DeviceProvider<DeviceType> provider: providers){
            provider.applicationMovingToBackground();
        }
    }

    @Override
    public void applicationMovingToForeground() {
        for(DeviceProvider<DeviceType> provider: providers){
            provider.applicationMovingToForeground();
        }
    }

    /**
     * Per-search state, replaced each time a search starts and read by the callbacks and
     * completion.
     */
    private List<ECLDeviceSearchResult> searchResults;
    private EnumSet<ECLDeviceConnectionType> connectionTypes;
    private boolean onlyPairable;

    @Override
    public void addStatusListener(ECLDeviceStatusListener listener) {
        // A listener already present is not added again, so setDevice adds it to a device once.
        if(!statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    @Override
    public void removeStatusListener(ECLDeviceStatusListener listener) {
        statusListeners.remove(listener);
    }

    /**
     * These card reader events are ignored here; disconnects of the selected reader are handled by
     * cardReaderWatcher.
     */
    @Override
    public void cardReaderConnectedAndWillInitialize(ECLCardReaderInterface cardReader) {
    }

    @Override
    public void cardReaderProgress(ECLCardReaderInterface cardReader, ECLTransactionProgress progress) {
    }

    @Override
    public void cardReaderInitialized(ECLCardReaderInterface cardReader) {
    }

    @Override
    public void cardReaderUpdateSucceeded(ECLCardReaderInterface cardReader) {
    }

    @Override
    public void cardReaderUpdateError(ECLCardReaderInterface cardReader, ECCError errorInfo) {
    }

    @Override
    public void cardReaderWillUpdateConfiguration(ECLCardReaderInterface cardReader) {
    }

    @Override
    public void cardReaderWillReboot(ECLCardReaderInterface cardReader) {
    }

    @Override
    public void cardReaderRebootError(ECLCardReaderInterface cardReader, ECCError errorInfo) {
    }

    @Override
    public void cardReaderWillReset(ECLCardReaderInterface cardReader) {
    }

    @Override
    public void cardReaderResetError(ECLCardReaderInterface cardReader, ECCError errorInfo) {
    }

    @Override
    public void cardReaderDidReset(ECLCardReaderInterface cardReader) {
    }

    @Override
    public void cardReaderDisconnected(ECLCardReaderInterface cardReader, boolean didClose) {
    }

    @Override
    public void cardReaderConnectionOrInitializationError(ECLCardReaderInterface cardReader, ECCError errorInfo) {
    }

    @Override
    public void cardReaderShouldManuallyReboot(ECLCardReaderInterface cardReader) {
    }
}
