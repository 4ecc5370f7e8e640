// Stand-in for com.alnolix.rba_sdk.LogTraceInterface (payment terminal SDK, no registry serves
// it): receives the SDK's trace lines.
package com.alnolix.rba_sdk;

public interface LogTraceInterface {
    void Log(String data);
}
