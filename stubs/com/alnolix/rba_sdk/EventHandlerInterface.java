// Stand-in for com.alnolix.rba_sdk.EventHandlerInterface (payment terminal SDK, no registry serves
// it): called on an SDK thread when the terminal sends a message; its parameters are then readable.
package com.alnolix.rba_sdk;

public interface EventHandlerInterface {
    void PinPadMessageCallBack(MESSAGE_ID msgId);
}
