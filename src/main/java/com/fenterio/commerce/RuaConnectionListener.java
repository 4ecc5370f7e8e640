/*
 * Callbacks a caller registers to hear RUA reader connects, connect failures and disconnects.
 */
package com.fenterio.commerce;

public interface RuaConnectionListener {

    void onDeviceConnect(ECLCardReaderAttributes cardReaderAttributes);
    void onDeviceConnectFailure(ECLCommerceError error);
    void onDisconnect();
}
