package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLDeviceProviderType;

import java.util.EnumSet;

/**
 * Selects and discovers devices of type DeviceType. Each find method reports through the given
 * ECLDevicesSearchingListener and returns an ECCError that may be null. A search can still be
 * pending after the call returns; stopFindingDevices ends it. Only one device is selected at a
 * time: setDeviceToUse replaces any earlier choice, and getSelectedDevice returns null until one
 * is chosen. The WithDisconnectOption variants add a choice to drop the selected device before
 * searching. Call the background and foreground methods as the application's visibility changes.
 */
public interface ECLDevicesInterface<DeviceType> {
    /**
     * You can access the currently selected device.
     *
     * @return	the currently selected device or null if no device is selected
     */
    DeviceType getSelectedDevice();

    /**
     * Selects the device to use, overwriting any current selection.
     *
     * @param deviceName - the name of the device which should be selected, e.g. UUID for BT
     * @return	the currently selected device
     */
    DeviceType setDeviceToUse(String deviceName, EnumSet<ECLDeviceConnectionType> connectionTypes);

    /**
     * You can ask if a device is currently selected
     *
     * @return	true if a device is selected, false otherwise
     */
    boolean hasDevice();

    /**
     * This method can be called to find out which devices are available.
     *
     * @param delegate the delegate implementation
     * @param connectionTypes a flag field which gives the connection types which should be searched for
     * @param flags            further to be used flags
     * @return an error object which might be null
     * @see ECLDevicesSearchingListener
     */

    ECCError findDevices(ECLDevicesSearchingListener delegate,
                         EnumSet<ECLDeviceConnectionType> connectionTypes,
                         int flags);

    /**
     * You can call this method to find available devices.
     *
     * @param delegate the delegate implementation
     * @param connectionTypes a flag field which gives the connection types which should be searched for
     * @param providerTypes a flag field which gives the provider types which should be searched for
     * @param flags            further to be used flags
     * @return an error object which might be null
     * @see ECLDevicesSearchingListener
     *
     *
     */
    ECCError findDevices(ECLDevicesSearchingListener delegate,
                         EnumSet<ECLDeviceConnectionType> connectionTypes,
                         EnumSet<ECLDeviceProviderType> providerTypes,
                         int flags);

    /**
     * You can call this method to find available devices.
     *
     * @param delegate the delegate implementation
     * @param disconnectDeviceBeforeSearch
     *          whether an already selected device should be disconnected before searching
     * @param connectionTypesMask a flag field which gives the connection types which should be searched for
     * @param providerTypesMask a flag field which gives the provider types which should be searched for
     * @param flags            further to be used flags
     * @return an error object which might be null
     * @see ECLDevicesSearchingListener
     *
     *
     */
    ECCError findDevicesWithDisconnectOption(ECLDevicesSearchingListener delegate,
                                             EnumSet<ECLDeviceConnectionType> connectionTypesMask,
                                             EnumSet<ECLDeviceProviderType> providerTypesMask,
                                             boolean disconnectDeviceBeforeSearch,
                                             int flags);

    /**
     * You can call this method to find available devices.
     *
     * @param delegate the delegate implementation
     * @param disconnectDeviceBeforeSearch
     *          whether an already selected device should be disconnected before searching
     * @param connectionTypesMask a flag field which gives the connection types which should be searched for
     * @param flags            further to be used flags
     * @return an error object which might be null
     * @see ECLDevicesSearchingListener
     *
     *
     */
    ECCError findDevicesWithDisconnectOption(ECLDevicesSearchingListener delegate,
                                             EnumSet<ECLDeviceConnectionType> connectionTypesMask,
                                             boolean disconnectDeviceBeforeSearch,
                                             int flags);

    /**
     * Finds devices available for pairing.
     * <p>
     * <b>Use this method, not {@link #findDevices}, to see what pairable devices are available for pairing.</b>
     *
     * @param delegate the delegate implementation
     * @param flags            further to be used flags
     * @return an error object which might be null
     * @see ECLDevicesSearchingListener
     *
     */
    ECCError findPairableDevices(ECLDevicesSearchingListener delegate,
                                 int flags);

    /**
     * Finds devices available for pairing.
     * <p>
     * <b>Use this method, not {@link #findDevices}, to see what pairable devices are available for pairing.</b>
     *
     * @param delegate the delegate implementation
     * @param providerTypesMask a flag field which gives the provider types which should be searched for
     * @param flags            further to be used flags
     * @return an error object which might be null
     * @see ECLDevicesSearchingListener
     *
     */
    ECCError findPairableDevices(ECLDevicesSearchingListener delegate,
                                 EnumSet<ECLDeviceProviderType> providerTypesMask,
                                 int flags);

    /**
     * If a devices search is currently pending, this method will stop the search.
     */
    void stopFindingDevices();

    /**
     * Listeners added here get status callbacks for the devices this object manages, until they
     * are removed.
     */
    void addStatusListener(ECLDeviceStatusListener statusListener);


    /**
     * Pass the same instance that was added. A different instance does not stop callbacks to the
     * first one.
     */
    void removeStatusListener(ECLDeviceStatusListener statusListener);

    /**
     * Called if the application is going to the background.
     */
    void applicationMovingToBackground();

    /**
     * Called if the application is going to the foreground again.
     */
    void applicationMovingToForeground();

}
