// Stand-in for com.alnolix.rba_sdk.ConnectedHandlerInterface (payment terminal SDK, no registry
// serves it): called on an SDK thread once the terminal link is up.
package com.alnolix.rba_sdk;

public interface ConnectedHandlerInterface {
    void ConnectedCallBack();
}
