/*
 * USB connectivity settings that carry either a target device name or a Context, depending on
 * which constructor is used.
 */
package com.fenterio.terminal.roam.connectivity;

import com.fenterio.terminal.roam.ConnectivitySettings;

import nornelin.content.Context;

/**
 * A set of settings to configure USB functionality.
 */
public class UsbConnectivitySettings extends ConnectivitySettings {

    private String deviceName;
    private Context context;

    /**
     * Scan flag and name come from the caller; the context stays null.
     */
    public UsbConnectivitySettings(boolean connectWithoutScan, String deviceName){
        super(connectWithoutScan, ConnectivitySettings.ConnectivityType.USB);
        this.deviceName = deviceName;
    }

    /**
     * Scan flag is fixed to false, and the device name stays null until setDeviceName is called.
     */
    public UsbConnectivitySettings(Context context){
        super(false, ConnectivitySettings.ConnectivityType.USB);
        this.context = context;
    }

    public Context getContext(){
        return context;
    }

    public void setDeviceName(String deviceName){
        this.deviceName = deviceName;
    }

    public String getDeviceName(){
        return deviceName;
    }


}
