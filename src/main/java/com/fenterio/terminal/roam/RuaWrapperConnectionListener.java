package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.dto.RuaDeviceInformation;
import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * <p>
 * Listener for the connection of a Roam card reader.
 * </p>
 */
public interface RuaWrapperConnectionListener {

    /**
     * <p>
     * Method is called once a connection is established with a Roam card reader.
     * </p>
     * 
     * @param deviceInformation Information for the Roam card reader that the was connected.
     */
    public void onDeviceConnect(RuaDeviceInformation deviceInformation);

    /**
     * <p>
     * Method is called once if there is a problem with connecting to a device.
     * </p>
     * 
     * @param error The error that occurred.
     */
    public void onDeviceConnectFailure(RuaWrapperError error);

    /**
     * <p>
     * Method is called once the device connection is lost. (e.g. physically disconnect the device)
     * </p>
     */
    public void onDeviceDisconnect();
}
