package nornelin.hardware;

/**
 * Get the device information
 *
 */
public class DeviceHardwareInfo {
    /**
     * Boxed Integers, so either ID may be null. The getters return exactly what was passed, null
     * included.
     */
    private Integer deviceVendorId = null;
    private Integer deviceProductId = null;

    /**
     * Create the device
     * @param deviceVendorId The vendor id of the device
     * @param deviceProductId The product id of the device
     */
    public DeviceHardwareInfo(Integer deviceVendorId, Integer deviceProductId)
    {
        this.deviceVendorId = deviceVendorId;
        this.deviceProductId = deviceProductId;
    }

    /**
     * Returns the device vendor ID
     * @return The device vendor ID
     */
    public Integer getDeviceVendorId(){return this.deviceVendorId;}

    /**
     * Returns the device product ID
     * @return The device product ID
     */
    public Integer getDeviceProductId(){return this.deviceProductId;}
}
