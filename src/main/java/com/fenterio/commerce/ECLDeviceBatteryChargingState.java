/*
 * Enumerates battery charging states, keeping USB and AC charging apart from generic charging.
 */
package com.fenterio.commerce;

public enum ECLDeviceBatteryChargingState {
    UNSET,
    UNKNOWN,
    CHARGING,
    CHARGING_USB,
    CHARGING_AC,
    DISCHARGING;
}
