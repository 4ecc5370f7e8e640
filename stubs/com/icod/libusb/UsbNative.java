// Stand-in for the printer kit's native USB library (com.icod.libusb.UsbNative, a vendor .so over
// libusb): it holds the number of the device in use, -1 while there is none.
package com.icod.libusb;

public class UsbNative {
    private int devNumber = -1;

    public void setDevNumber(int devNumber) {
        this.devNumber = devNumber;
    }

    public int getDev_no() {
        return devNumber;
    }
}
