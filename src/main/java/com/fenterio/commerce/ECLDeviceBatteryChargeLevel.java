/*
 * Holds a battery reading as a boxed charge level, which can be null, and a charge-level state.
 * Both are set once through the package-private constructor and have no setters.
 */
package com.fenterio.commerce;

public class ECLDeviceBatteryChargeLevel {
    private Long chargeLevel;
    private ECLDeviceBatteryChargeLevelState chargeLevelState;

    ECLDeviceBatteryChargeLevel (Long chargeLevel, ECLDeviceBatteryChargeLevelState chargeLevelState) {
        this.chargeLevel = chargeLevel;
        this.chargeLevelState = chargeLevelState;
    }

    /**
     * @return the chargeLevel
     */
    public Long getChargeLevel() {
        return chargeLevel;
    }

    /**
     * @return the chargeLevelState
     */
    public ECLDeviceBatteryChargeLevelState getChargeLevelState() {
        return chargeLevelState;
    }

}
