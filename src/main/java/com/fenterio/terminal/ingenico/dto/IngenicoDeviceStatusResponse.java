/*
 * Wraps one DeviceStatusInformation snapshot. It is null until set, and the setter stores the
 * given reference, so later changes to that object show through this response.
 */
package com.fenterio.terminal.ingenico.dto;

public class IngenicoDeviceStatusResponse
{
    private DeviceStatusInformation deviceStatusInformation;

    public DeviceStatusInformation getDeviceStatusInformation()
    {
        return deviceStatusInformation;
    }

    public void setDeviceStatusInformation(final DeviceStatusInformation deviceStatusInformation)
    {
        this.deviceStatusInformation = deviceStatusInformation;
    }
}
