/*
 * Pairs a battery charge-level reading with a charging state to describe a device's power
 * situation. Only code in this package can build one, since the constructor is package-private.
 * Neither value changes afterwards, because there are no setters.
 */
package com.fenterio.commerce;

public class ECLDevicePowerState {
    private ECLDeviceBatteryChargeLevel batteryChargeLevel;
    private ECLDeviceBatteryChargingState batteryChargingState;

    ECLDevicePowerState(ECLDeviceBatteryChargeLevel batteryChargeLevel, ECLDeviceBatteryChargingState batteryChargingState) {
        this.batteryChargeLevel = batteryChargeLevel;
        this.batteryChargingState = batteryChargingState;
    }

    /**
     * @return the batteryChargeLevel
     */
    public ECLDeviceBatteryChargeLevel getBatteryChargeLevel() {
        return batteryChargeLevel;
    }

    /**
     * @return the batteryChargingState
     */
    public ECLDeviceBatteryChargingState getBatteryChargingState() {
        return batteryChargingState;
    }
}
