/*
 * Narrows DisconnectingState so that only a Bluetooth disconnect event moves the machine to
 * DisconnectedState; drops of any other type leave it waiting.
 */
package com.fenterio.terminal.roam.connectivity;

import com.fenterio.terminal.roam.ConnectivitySettings;

public class BluetoothDisconnectingState extends DisconnectingState {
    
    @Override
    public void onDisconnect(RuaConnectivityHelper context, ConnectivitySettings.ConnectivityType connectivityType) {
        if(connectivityType != ConnectivitySettings.ConnectivityType.BLUETOOTH)
            return;

        context.setState(new DisconnectedState());
    }
}
