// Stand-in for com.alnolix.rba_sdk.DisconnectedHandlerInterface (payment terminal SDK, no registry
// serves it): called on an SDK thread once the terminal link is down.
package com.alnolix.rba_sdk;

public interface DisconnectedHandlerInterface {
    void DisconnectedCallBack();
}
