/*
 * Wraps a single ECLDeviceConnectionState, set once by the package-private constructor and read
 * back through the getter; there is no setter.
 */
package com.fenterio.commerce;

public class ECLDeviceConnectionStatus {

    private ECLDeviceConnectionState deviceConnectionState;

    ECLDeviceConnectionStatus(ECLDeviceConnectionState deviceConnectionState) {
        this.deviceConnectionState = deviceConnectionState;
    }

    /**
     * @return the deviceConnectionState
     */
    public ECLDeviceConnectionState getDeviceConnectionState() {
        return deviceConnectionState;
    }

}
