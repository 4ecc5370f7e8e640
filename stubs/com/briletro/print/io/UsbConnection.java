// Stand-in for the printer kit's native USB connection (com.briletro.print.io.UsbConnection). A JVM
// host has no libusb device for it, so find reports none (-1) and nothing opens.
package com.briletro.print.io;

import com.icod.libusb.UsbNative;

public class UsbConnection {
    private final UsbNative usbNative;
    private boolean open;

    public UsbConnection(UsbNative usbNative) {
        this.usbNative = usbNative;
    }

    public int find() {
        return -1;
    }

    public int open() {
        return -1;
    }

    public int close() {
        open = false;
        return 0;
    }

    /** 0 when open. */
    public int isOpen() {
        return open ? 0 : -1;
    }

    public void setOption(int writeTimeout, int readTimeout) {
    }

    public int read(byte[] buffer, int length) {
        return -1;
    }

    public int write(byte[] buffer, int length) {
        return -1;
    }

    public String getProductName(int devNumber) {
        return null;
    }
}
