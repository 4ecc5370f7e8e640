/*
 * Holds one snapshot of a reader's connection state, timestamp, battery charge level and charging
 * state, set once in the constructor and exposed only through getters.
 */
package com.fenterio.commerce;

class CardReaderDeviceStatus {
    private ECLDeviceConnectionState connectionState;
    /**
     * Boxed Long, so a snapshot can carry no timestamp by passing null.
     */
    private Long timestamp;
    private ECLDeviceBatteryChargeLevelState chargeLevelState;
    private ECLDeviceBatteryChargingState chargingState;

    CardReaderDeviceStatus(ECLDeviceConnectionState connectionState, Long timestamp, ECLDeviceBatteryChargeLevelState chargeLevelState, ECLDeviceBatteryChargingState chargingState) {
        this.connectionState = connectionState;
        this.timestamp = timestamp;
        this.chargeLevelState = chargeLevelState;
        this.chargingState = chargingState;
    }

    public ECLDeviceConnectionState getConnectionState() {
        return connectionState;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public ECLDeviceBatteryChargeLevelState getChargeLevelState() {
        return chargeLevelState;
    }

    public ECLDeviceBatteryChargingState getChargingState() {
        return chargingState;
    }
}
