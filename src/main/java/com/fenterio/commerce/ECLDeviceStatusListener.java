package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

import java.util.List;

/**
 * Device status callbacks. Every callback except refreshStatusDidComplete names the device, so one
 * listener can serve several devices.
 */
public interface ECLDeviceStatusListener {

    /**
     * This method is called when a status refresh failed, along with the errors
     * that occurred
     *
     * @param device
     *      The device refreshing status
     * @param errors
     *      A list of errors which occurred while trying to refresh
     */
    void refreshStatusDidFail(ECLDeviceInterface device, List<ECCError> errors);

    /**
     * Carries no device and no result, so a listener watching several devices cannot tell which
     * refresh finished.
     */
    void refreshStatusDidComplete();

    /**
     * This will be called whenever the devices power state changes
     *
     *
     * @param device
     *      the device whose power state changed
     * @param pwrState
     *      the new power state of the device
     */
    void devicePowerStateChanged(ECLDeviceInterface device, ECLDevicePowerState pwrState);

    /**
     * This will be called whenever the status of the device has changed.
     * @param deviceConnectionState
     *      The new device connection state
     */
    void deviceConnectionStateChanged(ECLDeviceInterface device, ECLDeviceConnectionState deviceConnectionState);
}
