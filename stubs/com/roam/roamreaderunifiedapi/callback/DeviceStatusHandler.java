/* Stand-in for the mobile card reader SDK (com.roam.roamreaderunifiedapi), which no registry serves: only the members the wrapper calls. */
package com.roam.roamreaderunifiedapi.callback;

/** Told when the reader link comes up, goes down or fails. */
public interface DeviceStatusHandler {
    void onConnected();

    void onDisconnected();

    void onError(String message);
}
