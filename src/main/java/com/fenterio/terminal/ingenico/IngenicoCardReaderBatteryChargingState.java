package com.fenterio.terminal.ingenico;

/**
 * Battery charging states; the id is the terminal's charging state value.
 */
public enum IngenicoCardReaderBatteryChargingState {
    UNSET(null),
    UNKNOWN(""),
    CHARGING("1"),
    CHARGING_USB("2"),
    CHARGING_AC("3"),
    DISCHARGING("0");

    private final String id;

    IngenicoCardReaderBatteryChargingState(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
