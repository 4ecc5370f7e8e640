// Stand-in for com.alnolix.rba_sdk.Comm_Settings, the link settings handed to the payment
// terminal's SDK (no registry serves it). Interface_id: 0 TCP, 1 serial/USB CDC, 2 USB HID,
// 3 Bluetooth, 5 TLS.
package com.alnolix.rba_sdk;

public class Comm_Settings {
    public int Interface_id;
    public int AutoDetect;
    public int BaudRate;
    public int DataBits;
    public int Parity;
    public int StopBits;
    public int FlowControl;
    public String IP_Address;
    public String Port_Num;
    public String Com_Port;
    public String BT_Name;
}
