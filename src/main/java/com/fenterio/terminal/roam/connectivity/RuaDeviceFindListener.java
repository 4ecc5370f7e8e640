/*
 * Receives each device found during a search, with its link type, then a call marking the end of
 * the search.
 */
package com.fenterio.terminal.roam.connectivity;

import com.fenterio.terminal.roam.ConnectivitySettings;

public interface RuaDeviceFindListener {
    void ruaDeviceFound(String deviceName, ConnectivitySettings.ConnectivityType connectivityType);
    void ruaDeviceSearchDone();
}
