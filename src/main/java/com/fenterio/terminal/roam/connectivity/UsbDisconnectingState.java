/*
 * USB disconnecting state that inherits all behaviour from DisconnectingState except the
 * disconnect callback, which moves to DisconnectedState only for USB and ignores other connection
 * types.
 */
package com.fenterio.terminal.roam.connectivity;

import com.fenterio.terminal.roam.ConnectivitySettings;

public class UsbDisconnectingState extends DisconnectingState {

    @Override
    public void onDisconnect(RuaConnectivityHelper helper, ConnectivitySettings.ConnectivityType connectivityType) {
        if (connectivityType == ConnectivitySettings.ConnectivityType.USB) {
            helper.setState(new DisconnectedState());
        }
    }
}
