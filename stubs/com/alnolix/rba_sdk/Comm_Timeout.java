// Stand-in for com.alnolix.rba_sdk.Comm_Timeout, the link timeouts (ms) of the payment terminal's
// SDK (no registry serves it).
package com.alnolix.rba_sdk;

public class Comm_Timeout {
    public int connectTimeOut;
    public int sendTimeOut;
    public int receiveTimeOut;
}
