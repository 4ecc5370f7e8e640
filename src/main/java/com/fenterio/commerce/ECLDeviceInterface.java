package com.fenterio.commerce;

/**
 * One device. Status callbacks reach every listener added through addStatusListener until that
 * listener is removed. Pairing reports its progress and outcome only to the listener passed to
 * that pair call. Callers can check isCapableOfPairing before pairing.
 */
public interface ECLDeviceInterface {

    /**
     * Adds a statusListener instance to receive callbacks
     *
     * @param statusListener
     *          the status listener to add
     */
    void addStatusListener(ECLDeviceStatusListener statusListener);

    /**
     * Called by the framework to notify the device it is about to be released
     */
    void deviceWillBeReleased();

    /**
     * Returns true if the device can be paired.
     *
     * @return
     *          true if the device is capable of pairing
     */
    boolean isCapableOfPairing();

    /**
     * Whether or not this device's deviceName matches the given name
     * @param name
     *      The name to compare
     * @return true if they are equal, false otherwise
     */
    boolean isNameEqual(String name);

    /**
     * Initiates the pairing of the device. The result will be returned over the given ECLDevicePairingListener
     * @param listener
     *      The listener to hand off the pairing result through
     */
    void pair(ECLDevicePairingListener listener);

    /**
     * Initiates a request to refresh this device and its current status.
     */
    void refreshStatus();

    /**
     * Removes the given statusListener from listening to callbacks
     *
     * @param statusListener
     *          the status listener to remove
     */
    void removeStatusListener(ECLDeviceStatusListener statusListener);
}
