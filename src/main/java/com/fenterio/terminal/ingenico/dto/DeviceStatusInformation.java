/*
 * Holds one status snapshot of a card reader as four values: the connection indicator, the battery
 * charging state, a battery level enum and a numeric charge level. Every value starts null and is
 * set on its own, and nothing derives or checks one value from another.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoCardReaderBatteryChargingState;
import com.fenterio.terminal.ingenico.IngenicoCardReaderBatteryLevel;
import com.fenterio.terminal.ingenico.IngenicoCardReaderConnectionIndicator;

public class DeviceStatusInformation
{
    private IngenicoCardReaderConnectionIndicator connectionStatus;
    private IngenicoCardReaderBatteryChargingState batteryChargingState;
    private IngenicoCardReaderBatteryLevel batteryLevel;
    /**
     * Boxed Long, so an unreported charge level stays null instead of reading as zero, and callers
     * must null-check getChargeLevel before unboxing.
     */
    private Long chargeLevel;

    public IngenicoCardReaderConnectionIndicator getConnectionStatus()
    {
        return connectionStatus;
    }

    public void setConnectionStatus(final IngenicoCardReaderConnectionIndicator connectionStatus)
    {
        this.connectionStatus = connectionStatus;
    }

    public IngenicoCardReaderBatteryChargingState getBatteryChargingState()
    {
        return batteryChargingState;
    }

    public void setBatteryChargingState(final IngenicoCardReaderBatteryChargingState batteryChargingState)
    {
        this.batteryChargingState = batteryChargingState;
    }

    public IngenicoCardReaderBatteryLevel getBatteryLevel()
    {
        return batteryLevel;
    }

    public void setBatteryLevel(final IngenicoCardReaderBatteryLevel batteryLevel)
    {
        this.batteryLevel = batteryLevel;
    }

    public Long getChargeLevel()
    {
        return chargeLevel;
    }

    public void setChargeLevel(final Long chargeLevel)
    {
        this.chargeLevel = chargeLevel;
    }
}
