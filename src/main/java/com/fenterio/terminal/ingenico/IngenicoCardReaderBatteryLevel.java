package com.fenterio.terminal.ingenico;

/**
 * Battery levels; each holds the lowest charge percentage that counts as that level.
 */
public enum IngenicoCardReaderBatteryLevel {
    UNSET(-1),
    UNKNOWN(-1),
    CRITICAL(0),
    LOW(10),
    GOOD(40),
    FULL(90);

    private final long batteryLevel;

    IngenicoCardReaderBatteryLevel(long batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public long getBatteryLevel() {
        return batteryLevel;
    }
}
