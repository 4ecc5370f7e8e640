/*
 * Reports pairing progress; states that cannot pair call devicePairingFailed with
 * DeviceNotConnected.
 */
package com.fenterio.terminal.roam.connectivity;

import com.fenterio.terminal.roam.error.RuaWrapperError;

public interface RuaDevicePairingListener {
    void devicePairingStarted();
    void devicePairingSucceeded();
    void devicePairingFailed(RuaWrapperError error);
}
