/*
 * Connection settings for the audio transport, with the connectivity type fixed to AUDIO. One
 * constructor carries a device name and an auto-connect flag; the other carries a Context with
 * auto-connect off.
 */
package com.fenterio.terminal.roam.connectivity;

import com.fenterio.terminal.roam.ConnectivitySettings;

import nornelin.content.Context;

public class AudioConnectivitySettings extends ConnectivitySettings {

    private Context context;
    private String deviceName;

    /**
     * Each constructor sets only one of the two fields. Context stays null here because it has no
     * setter, and deviceName stays null in the Context constructor until setDeviceName is called.
     */
    public AudioConnectivitySettings(boolean autoConnect, String deviceName) {
        super(autoConnect, ConnectivitySettings.ConnectivityType.AUDIO);
        this.deviceName = deviceName;
    }

    public AudioConnectivitySettings(Context context) {
        super(false, ConnectivitySettings.ConnectivityType.AUDIO);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

}
