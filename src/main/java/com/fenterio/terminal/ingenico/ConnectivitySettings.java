package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.alnolix.rba_sdk.Comm_Settings;

import nornelin.hardware.Connections;

import org.slf4j.Logger;

/**
 * How the wrapper reaches its terminal. IngenicoConnectionManager retrieves the candidate links,
 * then tries them one refresh at a time until one connects or the settings are exhausted.
 */
public abstract class ConnectivitySettings {

    private final boolean autoDetect;
    private final RbaConnectionMethod connectionMethod;

    protected ConnectivitySettings(boolean autoDetect, RbaConnectionMethod connectionMethod) {
        this.autoDetect = autoDetect;
        this.connectionMethod = connectionMethod;
    }

    public boolean useAutoDetect() {
        return autoDetect;
    }

    public RbaConnectionMethod getConnectionMethod() {
        return connectionMethod;
    }

    public abstract Comm_Settings convertToCommSettings(IngenicoConfigurationHelper ingenicoConfigurationHelper, Logger eclLogger);

    public abstract boolean connectionExhausted();

    public abstract boolean isSameAsConfiguration();

    public abstract void refreshConnectionInformation();

    public abstract void retrieveConnectionInformation(Connections connections);

    public boolean isIPBased() {
        return false;
    }

    public boolean isBluetooth() {
        return false;
    }

    /**
     * Links that are not IP based have no reachability check and count as connected.
     */
    public boolean isConnected(int timeOut) {
        return true;
    }

    public boolean checkDeviceIsReachable() {
        return true;
    }

    public ECLConnectionMethod getECLConnectionMethod() {
        return ECLConnectionMethod.UNKNOWN;
    }

    /**
     * Keeps the SDK's current timeouts.
     */
    public void setConnectionTimeout() {
    }

    /**
     * Seconds to wait after an update reboot before the first reconnect.
     */
    public int reconnectAfterUpdateDelay() {
        return 30;
    }

    public boolean expectDisconnectNotificationFromRbaSDK() {
        return true;
    }

    public int getWaitDisconnectSignalTimeout() {
        return 5;
    }
}
