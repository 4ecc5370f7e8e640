/*
 * The charging states a card reader can report, unknown among them.
 */
package com.fenterio.terminal.roam;

public enum RuaCardReaderBatteryChargingState {
    UNKNOWN,
    CHARGING,
    CHARGING_USB,
    CHARGING_AC,
    DISCHARGING
}
