/*
 * Disconnecting state for the audio link. It keeps DisconnectingState's handling of every other
 * call and moves to DisconnectedState only on an AUDIO disconnect.
 */
package com.fenterio.terminal.roam.connectivity;

import com.fenterio.terminal.roam.ConnectivitySettings;

public class AudioDisconnectingState extends DisconnectingState {


    @Override
    public void onDisconnect(RuaConnectivityHelper helper, ConnectivitySettings.ConnectivityType connectivityType) {
        if (connectivityType!=ConnectivitySettings.ConnectivityType.AUDIO) return;

        // disconnected, move to disconnected state
        helper.setState(new DisconnectedState());
    }
}
