/*
 * Keeps one process-wide IngenicoDeviceInformation slot behind a private-constructor singleton.
 * The slot reads null until setDeviceInformation stores a value, and each later call replaces it.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;

public class IngenicoDeviceInfoHolder {
    /**
     * Created when the class loads, and nothing shown clears it, so getInstance returns this same
     * object on every call.
     */
    private static IngenicoDeviceInfoHolder instance = new IngenicoDeviceInfoHolder();

    private IngenicoDeviceInformation deviceInformation = null;

    public static IngenicoDeviceInfoHolder getInstance() {
        if (instance == null) {
            instance = new IngenicoDeviceInfoHolder();
        }
        return instance;
    }

    private IngenicoDeviceInfoHolder() {

    }

    public IngenicoDeviceInformation getDeviceInformation() {
        return deviceInformation;
    }

    public void setDeviceInformation(IngenicoDeviceInformation deviceInformation) {
        this.deviceInformation = deviceInformation;
    }
}
