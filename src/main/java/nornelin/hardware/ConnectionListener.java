package nornelin.hardware;

/**
 * Interface used for notifications (listeners) to device connection related events.
 */
public interface ConnectionListener {
    /**
     * Called whenever the device connection has been lost.
     */
    void onDisconnect();

    /**
     * Called whenever Bluetooth is detected to be turned off.
     */
    void onBluetoothOff();

    /**
     * Called whenever Bluetooth is detected to be turned on.
     */
    void onBluetoothOn();
}
