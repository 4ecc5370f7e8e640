/*
 * Wraps one DeviceStatusInformation reference; it is null until setDeviceStatusInformation is
 * called, and the getter returns that same reference.
 */
package com.fenterio.terminal.roam.dto;

public class RuaDeviceStatusResponse {
    private DeviceStatusInformation deviceStatusInformation;

    public DeviceStatusInformation getDeviceStatusInformation() {
        return deviceStatusInformation;
    }

    public void setDeviceStatusInformation(DeviceStatusInformation deviceStatusInformation) {
        this.deviceStatusInformation = deviceStatusInformation;
    }
}
