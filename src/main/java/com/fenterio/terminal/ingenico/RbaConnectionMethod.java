package com.fenterio.terminal.ingenico;

/**
 * These constants carry no device code. The trailing comma after INET_TLS is legal Java.
 */
public enum RbaConnectionMethod {
    /* Connection over USB using a HID interface */
    USB_HID,
    /*  Connection over USB using a CDC/ACM interface */
    USB_CDC,
    /* Connection over Bluetooth */
    BLUETOOTH,
    /* Connection over a network using unencrypted TCP */
    INET,
    /* Connection over a network using TLS */
    INET_TLS,
}
